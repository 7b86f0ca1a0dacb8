package app.uaf.parse;

import app.status.TlvTag;

/**
 * Unlike the other filters, this one accepts three outer tags, so nested registration assertion
 * structures parse with one filter.
 */
public final class RegistrationRecordTagFilter extends TagFilter {
    @Override
    public boolean acceptsDataTag(int i) {
        // Accepts the fields found inside a registration record, such as the AAID, counters,
        // public key, signature and attestation certificate.
        return i == TlvTag.TAG_AAID.getValue() | i == TlvTag.TAG_ASSERTION_INFO.getValue() | i == TlvTag.TAG_FINAL_CHALLENGE_HASH.getValue() | i == TlvTag.TAG_KEYID.getValue() | i == TlvTag.TAG_COUNTERS.getValue() | i == TlvTag.TAG_PUB_KEY.getValue() | i == TlvTag.TAG_SIGNATURE.getValue() | i == TlvTag.TAG_ATTESTATION_CERT.getValue();
    }

    @Override
    public boolean acceptsCommandTag(int i) {
        // Treats the registration assertion, the KRD and basic full attestation as container tags
        // whose children are read with this filter.
        return i == TlvTag.TAG_UAFV1_REG_ASSERTION.getValue() | i == TlvTag.TAG_UAFV1_KRD.getValue() | i == TlvTag.TAG_ATTESTATION_BASIC_FULL.getValue();
    }
}
