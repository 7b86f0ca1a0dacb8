/*
 * Accepts only TAG_UAFV1_SIGN_CMD_RESPONSE as command tag, and four data tags: status code,
 * authenticator assertion, key handle and username.
 */
package app.uaf.parse;

import app.status.TlvTag;

public final class SignResponseTagFilter extends TagFilter {
    @Override
    public boolean acceptsDataTag(int i) {
        // The | operator runs all four comparisons, but the result is the same as with ||.
        return i == TlvTag.TAG_STATUS_CODE.getId() | i == TlvTag.TAG_AUTHENTICATOR_ASSERTION.getId() | i == TlvTag.TAG_KEYHANDLE.getId() | i == TlvTag.TAG_USERNAME.getId();
    }

    @Override
    public boolean acceptsCommandTag(int i) {
        return i == TlvTag.TAG_UAFV1_SIGN_CMD_RESPONSE.getId();
    }
}
