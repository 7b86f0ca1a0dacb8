/*
 * Accepts only TAG_UAFV1_REGISTER_CMD_RESPONSE as command tag, and three data tags: status code,
 * authenticator assertion and key handle.
 */
package app.uaf.parse;

import app.status.TlvTag;

public final class RegisterResponseTagFilter extends TagFilter {
    @Override
    public boolean acceptsDataTag(int i) {
        return i == TlvTag.TAG_STATUS_CODE.getId() | i == TlvTag.TAG_AUTHENTICATOR_ASSERTION.getId() | i == TlvTag.TAG_KEYHANDLE.getId();
    }

    @Override
    public boolean acceptsCommandTag(int i) {
        return i == TlvTag.TAG_UAFV1_REGISTER_CMD_RESPONSE.getId();
    }
}
