/*
 * Accepts only TAG_UAFV1_REGISTER_CMD as command tag, and six data tags: authenticator index, app
 * id, final challenge hash, username, attestation type and key handle access token; other ints are
 * rejected.
 */
package app.uaf.parse;

import app.status.TlvTag;

public final class RegisterRequestTagFilter extends TagFilter {
    @Override
    public boolean acceptsDataTag(int i) {
        return i == TlvTag.TAG_AUTHENTICATOR_INDEX.getId() | i == TlvTag.TAG_APPID.getId() | i == TlvTag.TAG_FINAL_CHALLENGE_HASH.getId() | i == TlvTag.TAG_USERNAME.getId() | i == TlvTag.TAG_ATTESTATION_TYPE.getId() | i == TlvTag.TAG_KEYHANDLE_ACCESS_TOKEN.getId();
    }

    @Override
    public boolean acceptsCommandTag(int i) {
        return i == TlvTag.TAG_UAFV1_REGISTER_CMD.getId();
    }
}
