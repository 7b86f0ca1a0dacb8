// Android build steps that Maven lacks, run at generate-sources:
//  1. each resolved AAR is unzipped under target/aar/ and its classes.jar put on the class paths;
//  2. Debian's aapt compiles src/main/res with the AARs' resources into R classes and resources.ap_;
//  3. the sources minus build/excluded.txt are copied to target/src-included, which both compilers read;
//  4. Robolectric's test_config.properties points at the manifest and the compiled resources.
import java.nio.file.*
import java.util.zip.ZipFile
import org.apache.maven.artifact.handler.DefaultArtifactHandler

def base = project.basedir.toPath()
def target = Paths.get(project.build.directory)
def aarRoot = target.resolve("aar")
def libRes = []
def libPackages = []

def unzip = { File zip, Path dest ->
    new ZipFile(zip).withCloseable { zf ->
        zf.entries().each { e ->
            def out = dest.resolve(e.name).normalize()
            if (!out.startsWith(dest)) return
            if (e.directory) { Files.createDirectories(out); return }
            Files.createDirectories(out.parent)
            zf.getInputStream(e).withCloseable { Files.copy(it, out, StandardCopyOption.REPLACE_EXISTING) }
        }
    }
}

def jarHandler = new DefaultArtifactHandler("aar")
jarHandler.extension = "jar"
jarHandler.addedToClasspath = true
jarHandler.language = "java"

project.artifacts.findAll { it.type == "aar" }.sort { it.id }.each { a ->
    def dest = aarRoot.resolve("${a.groupId}_${a.artifactId}_${a.baseVersion}")
    if (!Files.exists(dest.resolve(".done"))) {
        unzip(a.file, dest)
        def classes = dest.resolve("classes.jar")
        if (!Files.exists(classes)) {
            new java.util.jar.JarOutputStream(Files.newOutputStream(classes)).close()
        }
        Files.createFile(dest.resolve(".done"))
    }
    a.file = dest.resolve("classes.jar").toFile()
    a.artifactHandler = jarHandler
    if (a.scope == "test") return
    def manifest = dest.resolve("AndroidManifest.xml")
    if (Files.exists(manifest)) {
        def pkg = (manifest.text =~ /package="([^"]+)"/)
        if (pkg.find()) libPackages << pkg.group(1)
    }
    def res = dest.resolve("res")
    if (Files.isDirectory(res) && Files.list(res).findAny().isPresent()) {
        libRes << rewriteRes(res, target.resolve("aar-res").resolve(dest.fileName.toString()))
    }
}

// aapt v1 (API 29) does not know a few forms that newer AARs use: rewrite them.
Path rewriteRes(Path res, Path out) {
    def done = out.resolveSibling(out.fileName.toString() + ".done")
    if (Files.exists(done)) return out
    Files.walk(res).filter { Files.isRegularFile(it) }.each { f ->
        def rel = res.relativize(f).toString()
        def dir = rel.contains("/") ? rel.substring(0, rel.indexOf("/")) : ""
        if (dir.startsWith("navigation")) {
            // kept as xml/navigation_x.xml plus an alias so that R.navigation.x exists
            def name = f.fileName.toString() - ".xml"
            def x = out.resolve("xml").resolve("navigation_" + name + ".xml")
            Files.createDirectories(x.parent); Files.copy(f, x, StandardCopyOption.REPLACE_EXISTING)
            def v = out.resolve("values").resolve("navigation_" + name + ".xml")
            Files.createDirectories(v.parent)
            v.text = "<resources><item type=\"navigation\" name=\"${name}\">@xml/navigation_${name}</item></resources>\n"
            return
        }
        def o = out.resolve(rel)
        Files.createDirectories(o.parent)
        if (dir.startsWith("values") && rel.endsWith(".xml")) {
            def t = f.getText("UTF-8")
            t = t.replaceAll(/<id\s+name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
            t = t.replaceAll(/(<attr\s+name="android:[^"]+")\s+format="[^"]*"/, '$1')
            t = t.replaceAll(/<attr\s+format="[^"]*"\s+(name="android:[^"]+")/, '<attr $1')
            t = t.replaceAll(/<attr\s+name="android:lStar"\s*\/>/, '')
            o.setText(t, "UTF-8")
        } else if (rel.endsWith(".xml")) {
            o.setText(f.getText("UTF-8").replace('"@id/', '"@+id/'), "UTF-8")
        } else {
            Files.copy(f, o, StandardCopyOption.REPLACE_EXISTING)
        }
    }
    Files.createDirectories(out)
    Files.createFile(done)
    return out
}

// 2. aapt
def gen = target.resolve("generated-sources/r")
def manifestFile = base.resolve("src/main/AndroidManifest.xml")
def apk = target.resolve("resources.ap_")
def cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", manifestFile.toString(),
           "-I", "/usr/share/android-framework-res/framework-res.apk",
           "-J", gen.toString(), "-F", apk.toString(),
           "-S", base.resolve("src/main/res").toString()]
libRes.each { cmd += ["-S", it.toString()] }
def extra = libPackages.unique() - ["secureauth.android.token"]
if (extra) cmd += ["--extra-packages", extra.join(":")]
Files.createDirectories(gen)
def proc = cmd.execute()
def err = new StringBuilder()
proc.consumeProcessOutput(err, err)
if (proc.waitFor() != 0) {
    throw new RuntimeException("aapt failed:\n" + err)
}
// android:lStar (API 31) is unknown to aapt v1 and left out above; the libraries read it at the index of
// their own lStar attribute, which ColorStateListItem holds beside it.
Files.walk(gen).filter { it.fileName.toString() == "R.java" }.each { r ->
    def rt = r.getText("UTF-8")
    if (rt.contains("ColorStateListItem_lStar") && !rt.contains("ColorStateListItem_android_lStar")) {
        r.setText(rt.replaceFirst(/(public static (?:final )?int ColorStateListItem_lStar\s*=\s*(\w+);)/,
                '$1\n        public static int ColorStateListItem_android_lStar = $2;'), "UTF-8")
    }
}

// 3. sources minus the exclusion list
def src = base.resolve("src/main/java")
def included = target.resolve("src-included")
def patterns = base.resolve("build/excluded.txt").readLines()*.trim().findAll { it && !it.startsWith("#") }
        .collect { FileSystems.default.getPathMatcher("glob:" + it.split(/\s+/)[0]) }
if (Files.exists(included)) {
    Files.walk(included).sorted(Comparator.reverseOrder()).each { Files.delete(it) }
}
Files.walk(src).filter { Files.isRegularFile(it) }.each { f ->
    def rel = src.relativize(f)
    if (patterns.any { it.matches(rel) }) return
    def o = included.resolve(rel.toString())
    Files.createDirectories(o.parent)
    Files.copy(f, o)
}
project.compileSourceRoots.clear()
project.addCompileSourceRoot(included.toString())
project.addCompileSourceRoot(gen.toString())
project.addCompileSourceRoot(base.resolve("stubs").toString())

// 4. Robolectric's view of the app
def cfg = target.resolve("test-classes/com/android/tools/test_config.properties")
Files.createDirectories(cfg.parent)
cfg.text = "android_merged_manifest=${manifestFile}\nandroid_resource_apk=${apk}\n" +
        "android_custom_package=secureauth.android.token\n"
