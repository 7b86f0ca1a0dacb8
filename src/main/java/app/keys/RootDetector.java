/*
 * Decides whether the device looks rooted by combining four checks: a build tagged with test keys,
 * a known superuser APK file, any installed package from a fixed list, or an existing directory
 * from a fixed list. isDeviceRooted joins them with short-circuit OR, so it returns true at the
 * first check that succeeds. ShellCommand runs a fixed command array and collects its standard
 * output lines for hasSuCommand.
 */
package app.keys;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * This class checks if device is rooted.
 */
public class RootDetector {
    // @formatter:off
    private static final String[] rootPackageNames = {
        "com.noshufou.android.su",
        "com.thirdparty.superuser",
        "eu.chainfire.supersu",
        "com.koushikdutta.superuser",
        "com.zachspong.temprootremovejb",
        "com.ramdroid.appquarantine"
    };

    private static final String[] rootPaths = {
        "/sbin/",
        "/system/bin/",
        "/system/xbin/",
        "/data/local/xbin/",
        "/data/local/bin/",
        "/system/sd/xbin/",
        "/system/bin/failsafe/",
        "/data/local/"
    };
    // @formatter:on

    private static final boolean isTestKeysBuild() {
        String tags = Build.TAGS;
        // A null Build.TAGS is treated as no match.
        return (tags != null && tags.contains("test-keys"));
    }

    private static boolean hasRootPackage(Context context) {
        boolean result = false;
        for (String packageName : rootPackageNames) {
            // getPackageInfo throws NameNotFoundException for a package that is not installed. Any
            // package found sets the flag, and the loop still checks the rest.
            try {
                context.getPackageManager().getPackageInfo(packageName, 0);
                result = true;
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return result;
    }

    public static final boolean isDeviceRooted(Context context) {
        return isTestKeysBuild() || hasSuperuserApk() || hasRootPackage(context) || hasSuBinaryPath();
    }

    private static final boolean hasSuperuserApk() {
        boolean result = false;
        try {
            // Any exception during the check, such as a security error, leaves the result false.
            result = (new File("/system/app/Superuser.apk")).exists();
        } catch (Exception e) {
        }
        return result;
    }

    private static boolean hasSuBinaryPath() {
        boolean result = false;
        // Tests each entry with File.exists and stops at the first one that exists; if none exists
        // the result is false.
        for (String path : rootPaths) {
            if ((new File(path + "")).exists()) {
                result = true;
                break;
            }
        }
        return result;
    }

    @SuppressWarnings({"unused", "null"})
    private static final boolean hasSuCommand() {

        ArrayList<String> result = ShellCommand.runCommand(ShellCommand.RootCheckCommand.check_su_binary);
        // A null result means the command could not start, and an empty list means it printed
        // nothing. Both count as not found.
        return (result != null && !result.isEmpty());
    }

    public static final class ShellCommand {

        private ShellCommand() {
        }

        /**
         * Returns null only when exec itself fails. Otherwise the list holds every stdout line
         * read, and a read error ends reading but keeps the lines gathered so far.
         */
        public static final ArrayList<String> runCommand(RootCheckCommand rootCheckCommand) {
            ArrayList<String> result = new ArrayList<String>();
            BufferedReader bufferedReader;
            Process process = null;

            try {
                process = Runtime.getRuntime().exec(rootCheckCommand.command);
            } catch (Exception exception) {
                return null;
            }

            bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            try {
                String line;
                while ((line = bufferedReader.readLine()) != null)
                    result.add(line);
            } catch (Exception exception) {
            }

            return result;
        }

        public enum RootCheckCommand {
            check_su_binary(new String[]{"/system/xbin/which", ""}),
            system_reboot(new String[]{"/system/bin/su", "", "reboot now"});

            /**
             * Argument vector passed unchanged to Runtime.exec, with the program path as its first
             * element.
             */
            public String[] command;

            RootCheckCommand(String[] command) {
                this.command = command;
            }

            public static RootCheckCommand parse(String name) {
                // Throws IllegalArgumentException when name matches no constant exactly.
                return Enum.valueOf(RootCheckCommand.class, name);
            }
        }
    }
}
