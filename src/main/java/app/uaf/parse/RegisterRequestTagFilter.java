package app.uaf.parse;

import app.status.TlvTag;

/**
 * Accepts the data tags a register request may carry; unlike sign and deregister, it takes a
 * username and an attestation type and no key handle.
 */
public final class RegisterRequestTagFilter extends TagFilter {
    @Override
    public boolean acceptsDataTag(int i) {
        // Any other tag value returns false, including unknown or negative ints.
        return i == TlvTag.TAG_AUTHENTICATOR_INDEX.getValue() | i == TlvTag.TAG_APPID.getValue() | i == TlvTag.TAG_FINAL_CHALLENGE_HASH.getValue() | i == TlvTag.TAG_USERNAME.getValue() | i == TlvTag.TAG_ATTESTATION_TYPE.getValue() | i == TlvTag.TAG_KEYHANDLE_ACCESS_TOKEN.getValue();
    }

    @Override
    public boolean acceptsCommandTag(int i) {
        return i == TlvTag.TAG_UAFV1_REGISTER_CMD.getValue();
    }
}
