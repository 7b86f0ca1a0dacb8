/*
 * Accepts only TAG_UAFV1_DEREGISTER_CMD_RESPONSE as command tag and TAG_STATUS_CODE as its one
 * data tag; any other int gets false.
 */
package app.uaf.parse;

import app.status.TlvTag;

public final class DeregisterResponseTagFilter extends TagFilter {
    @Override
    public boolean acceptsDataTag(int i) {
        return i == TlvTag.TAG_STATUS_CODE.getId();
    }

    @Override
    public boolean acceptsCommandTag(int i) {
        return i == TlvTag.TAG_UAFV1_DEREGISTER_CMD_RESPONSE.getId();
    }
}
