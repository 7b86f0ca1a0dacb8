package app.keys;

import android.content.SharedPreferences;

import logging.AsmClient;
import logging.LoggerFactory;

/*
 * Re-encodes the credentials kept in shared preferences from one SequenceCodec to another.
 */
public class CredentialStore {

  // counters for opaque checks; the stored credentials do not depend on them
  public static int checkValue = 71;
  public static int checkDivisor = 2;

  public static int initialObfuscatedValue() {
    return 54;
  }

  static {
    try {
      throw new Exception();
    } catch (Exception e) {
      CredentialStore.checkValue = CredentialStore.initialObfuscatedValue();
    }
  }

  private static final AsmClient LOG = LoggerFactory.getLogger(CredentialStore.class);

  private CredentialStore() {

  }

  public static boolean saveCredentials(SequenceCodec migration, SequenceCodec updated, SharedPreferences preferences) {
    LOG.info(StringDecoder.decodeOne("", '\u008a', '\u00fd', '\u0002'), migration.getClass().getSimpleName(), updated.getClass().getSimpleName() );
    final String salt = preferences.getString(StringDecoder.decodeTwo("", 'O', '\u0001'), null);
    final String ciphertext = preferences.getString(StringDecoder.decodeOne("", '-', 'C', '\u0001'), null);
    final EncryptedBlob.Encoding userPasswordEncodingEnum = EncryptedBlob.Encoding.PRIMARY;
    final String iv = preferences.getString(StringDecoder.decodeTwo("", '\u00d9', '\u0002'), null);
    final EncryptedBlob blob = new EncryptedBlob(ciphertext, userPasswordEncodingEnum, iv,  EncryptedBlob.Encoding.PRIMARY, salt) ;
    if ((checkValue * (constantOne() + checkValue)) % checkDivisor != 0) {
      checkValue = initialObfuscatedValue();
      checkDivisor = 14;
    }
    final EncryptedBlob user = updated.encodeRequest(migration.decodeResponse(blob), salt);
    final SharedPreferences.Editor editor = preferences.edit();

    editor.putString(StringDecoder.decodeOne("", '\u001a', '\u0085', '\u0001'), user.getCiphertext( userPasswordEncodingEnum));
    editor.putString(StringDecoder.decodeOne("", '\b', 'I', '\u0001'), user.getIv( userPasswordEncodingEnum));
    editor.putString(StringDecoder.decodeTwo("", '\u009c', '\u0003'), user.getTag());
    //secondary
    final String secondaryCiphertext = preferences.getString(StringDecoder.decodeTwo("", '\u00ba', '\u0004'), null);
    if (secondaryCiphertext != null) {
      final String secondaryIv = preferences.getString(StringDecoder.decodeTwo("", '\u00de', '\u0005'), null);
      final EncryptedBlob.Encoding unlockCodeEncodingEnum = EncryptedBlob.Encoding.SECONDARY;
      EncryptedBlob secondaryFoo = new EncryptedBlob(secondaryCiphertext, unlockCodeEncodingEnum, secondaryIv, EncryptedBlob.Encoding.SECONDARY, salt);

      EncryptedBlob secondaryBar = updated.encodeStored(migration.decodeStored(secondaryFoo), salt);
      editor.putString(StringDecoder.decodeOne("", '\u00c3', '\u0005', '\u0002'), secondaryBar.getCiphertext());
      editor.putString(StringDecoder.decodeTwo("", 'o', '\0'), secondaryBar.getIv());
     }
    final boolean result = editor.commit();
    migration.wipe();
    return result;
  }

  public static int constantOne() {
    return 1;
  }

}
