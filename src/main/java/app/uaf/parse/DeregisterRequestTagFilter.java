/*
 * Accepts only TAG_UAFV1_DEREGISTER_CMD as command tag, and five data tags: authenticator index,
 * app id, key id, key handle access token and key handle.
 */
package app.uaf.parse;

import app.status.TlvTag;

public final class DeregisterRequestTagFilter extends TagFilter {
    @Override
    public boolean acceptsDataTag(int i) {
        return i == TlvTag.TAG_AUTHENTICATOR_INDEX.getId() | i == TlvTag.TAG_APPID.getId() | i == TlvTag.TAG_KEYID.getId() | i == TlvTag.TAG_KEYHANDLE_ACCESS_TOKEN.getId() | i == TlvTag.TAG_KEYHANDLE.getId();
    }

    @Override
    public boolean acceptsCommandTag(int i) {
        return i == TlvTag.TAG_UAFV1_DEREGISTER_CMD.getId();
    }
}
