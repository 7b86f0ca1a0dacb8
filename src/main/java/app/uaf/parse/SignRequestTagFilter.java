package app.uaf.parse;

import app.status.TlvTag;

/**
 * Accepts the data tags a sign request may carry; it needs a final challenge hash as well as key
 * handles or key IDs.
 */
public final class SignRequestTagFilter extends TagFilter {
    @Override
    public boolean acceptsDataTag(int i) {
        // Every comparison is evaluated because '|' does not short-circuit.
        return i == TlvTag.TAG_AUTHENTICATOR_INDEX.getValue() | i == TlvTag.TAG_APPID.getValue() | i == TlvTag.TAG_FINAL_CHALLENGE_HASH.getValue() | i == TlvTag.TAG_KEYHANDLE_ACCESS_TOKEN.getValue() | i == TlvTag.TAG_KEYHANDLE.getValue() | i == TlvTag.TAG_KEYID.getValue();
    }

    @Override
    public boolean acceptsCommandTag(int i) {
        return i == TlvTag.TAG_UAFV1_SIGN_CMD.getValue();
    }
}
