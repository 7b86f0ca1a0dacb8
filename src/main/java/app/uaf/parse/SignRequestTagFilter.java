/*
 * Accepts only TAG_UAFV1_SIGN_CMD as command tag, and six data tags: authenticator index, app id,
 * final challenge hash, key handle access token, key handle and key id.
 */
package app.uaf.parse;

import app.status.TlvTag;

public final class SignRequestTagFilter extends TagFilter {
    @Override
    public boolean acceptsDataTag(int i) {
        return i == TlvTag.TAG_AUTHENTICATOR_INDEX.getId() | i == TlvTag.TAG_APPID.getId() | i == TlvTag.TAG_FINAL_CHALLENGE_HASH.getId() | i == TlvTag.TAG_KEYHANDLE_ACCESS_TOKEN.getId() | i == TlvTag.TAG_KEYHANDLE.getId() | i == TlvTag.TAG_KEYID.getId();
    }

    @Override
    public boolean acceptsCommandTag(int i) {
        return i == TlvTag.TAG_UAFV1_SIGN_CMD.getId();
    }
}
