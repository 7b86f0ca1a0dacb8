/*
 * Represents a DSA public key for the Java Card key interface. The public value y is kept in
 * yStore, while the superclass holds the domain parameters. getParameters joins the two into a
 * Bouncy Castle DSAPublicKeyParameters, and isInitialized requires both parts to be set.
 */
package app.keys;

import java.math.BigInteger;

import javacard.security.CryptoException;
import javacard.security.DSAPublicKey;
import javacard.security.KeyBuilder;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.params.DSAKeyParameters;
import org.bouncycastle.crypto.params.DSAParameters;
import org.bouncycastle.crypto.params.DSAPublicKeyParameters;

public class DsaPublicKeyImpl extends AbstractDsaKey implements DSAPublicKey {
    public DsaPublicValue yStore = new DsaPublicValue();


    @Override
    public void loadParameters(CipherParameters parameters){
        // The cast throws ClassCastException for any other parameter type. Only y is copied here;
        // the domain parameters come from the superclass.
        DSAPublicKeyParameters publicKeyParameters = (DSAPublicKeyParameters) parameters;
        yStore.setValue(publicKeyParameters.getY());
    }

    @Override
    public CipherParameters getParameters() {
        if (!isInitialized()) {
            CryptoException.throwIt(CryptoException.UNINITIALIZED_KEY);
        }

        BigInteger y = yStore.getValue();

        // The superclass result is cast to DSAKeyParameters so that its DSA domain parameters can
        // be paired with y.
        DSAKeyParameters keyParameters = (DSAKeyParameters)super.getParameters();
        DSAParameters dsaParameters = keyParameters.getParameters();

        return new DSAPublicKeyParameters(y, dsaParameters);
    }

    @Override
    public void clearKey() {
        super.clearKey();
        yStore.clear();
    }

    @Override
    public short getY(byte[] buffer, short offset){
        return yStore.encodeTo(buffer, offset);
    }
    @Override
    public boolean isInitialized() {
        // A key that has domain parameters but no y still reports itself uninitialized, so
        // getParameters throws UNINITIALIZED_KEY for it.
        return super.isInitialized() && yStore.isSet();
    }


    @Override
    public void setY(byte[] buffer, short offset, short length){
        yStore.setFrom(buffer, offset, length);
    }


    public DsaPublicKeyImpl(short keyLength) {
        super(KeyBuilder.TYPE_DSA_PUBLIC, keyLength);
    }

    public DsaPublicKeyImpl(DSAPublicKeyParameters parameters){
        super(parameters);
        loadParameters(parameters);
    }
}
