/*
 * Accepts three command tags (UAFV1_REG_ASSERTION, UAFV1_KRD and ATTESTATION_BASIC_FULL) and eight
 * data tags: AAID, assertion info, final challenge hash, key id, counters, public key, signature
 * and attestation certificate.
 */
package app.uaf.parse;

import app.status.TlvTag;

public final class RegistrationRecordTagFilter extends TagFilter {
    @Override
    public boolean acceptsDataTag(int i) {
        return i == TlvTag.TAG_AAID.getId() | i == TlvTag.TAG_ASSERTION_INFO.getId() | i == TlvTag.TAG_FINAL_CHALLENGE_HASH.getId() | i == TlvTag.TAG_KEYID.getId() | i == TlvTag.TAG_COUNTERS.getId() | i == TlvTag.TAG_PUB_KEY.getId() | i == TlvTag.TAG_SIGNATURE.getId() | i == TlvTag.TAG_ATTESTATION_CERT.getId();
    }

    @Override
    public boolean acceptsCommandTag(int i) {
        return i == TlvTag.TAG_UAFV1_REG_ASSERTION.getId() | i == TlvTag.TAG_UAFV1_KRD.getId() | i == TlvTag.TAG_ATTESTATION_BASIC_FULL.getId();
    }
}
