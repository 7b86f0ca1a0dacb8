/*
 * Holds the outcome of running an APDU sequence: the responses, an optional acknowledge code, a
 * failure status word and an error kind. The four-argument constructor derives an error type from
 * the failure word. merge combines a head and tail result by preferring head values and taking the
 * tail's error type, and a successful tail acknowledgement clears the failure.
 */
package app.keys;

import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.apdu.StatusWord;

import java.util.ArrayList;
import java.util.List;

public class ApduSequenceResult {

    public enum ErrorType {
        SECURE_ELEMENT_ERROR,
        CONNECTION_ERROR;

        public static ErrorType parse(String s) {
            // Looks up the constant by its exact name; an unknown name throws
            // IllegalArgumentException and null throws NullPointerException.
            return ErrorType.valueOf(ErrorType.class, s);
        }
    }

    private final AcknowledgeCode acknowledgeCode;
    private final List<ApduResult> apduResults;
    private final StatusWord failureWord;
    private final ErrorType errorType;

    public ApduSequenceResult(List<ApduResult> apduResults) {
        this(apduResults, null, null, null);
    }

    public ApduSequenceResult(List<ApduResult> apduResults, StatusWord failureWord) {
        this(apduResults, null, failureWord, null);
    }

    public ApduSequenceResult(List<ApduResult> apduResults, AcknowledgeCode acknowledgeCode, StatusWord failureWord) {
        this(apduResults, acknowledgeCode, failureWord, null);
    }

    public ApduSequenceResult(List<ApduResult> apduResults, AcknowledgeCode acknowledgeCode, StatusWord failureWord, ErrorType errorType) {
        this.apduResults = apduResults;
        this.acknowledgeCode = acknowledgeCode;
        this.failureWord = failureWord;
        // When no error type is passed, any failure word that is non-null and not NO_ERROR yields
        // SECURE_ELEMENT_ERROR. A null or NO_ERROR word keeps whatever error type was passed,
        // which may be null.
        if (errorType == null && failureWord != null && failureWord != StatusWord.NO_ERROR) {
            this.errorType = ErrorType.SECURE_ELEMENT_ERROR;
        } else {
            this.errorType = errorType;
        }
    }

    /**
     * Merges the results of two ApduSequence objects.
     *
     * @param head results of the first ApduSequence to merge.
     * @param tail results of the second ApduSequence to merge.
     * @return the merged {@link ApduSequenceResult}.
     */
    public static ApduSequenceResult merge(ApduSequenceResult head, ApduSequenceResult tail) {
        StatusWord statusWord = selectFailureWord(head, tail);
        // The merged error type comes only from tail; if that is null, the constructor can still
        // set SECURE_ELEMENT_ERROR from the selected status word.
        return new ApduSequenceResult(
                head.getApduResults() != null ? head.getApduResults() : tail.getApduResults(),
                head.getAcknowledgeCode() != null ? head.getAcknowledgeCode() : tail.getAcknowledgeCode(),
                statusWord,
                tail.errorType
        );
    }

    private static StatusWord selectFailureWord(ApduSequenceResult head, ApduSequenceResult tail) {
        StatusWord statusWord = head.getFailureWord() != null ? head.getFailureWord() : tail.getFailureWord();
        // Status word from second seq execution can fix a failure in the first seq.
        if (statusWord != StatusWord.NO_ERROR && tail.getAcknowledgeCode() != null && tail.getAcknowledgeCode().isSuccess()) {
            statusWord = StatusWord.NO_ERROR;
        }
        return statusWord;
    }

    /**
     * Two results give "[a,b]", where a and b are their hex strings, and an empty list gives "[]".
     * A null list throws NullPointerException, as it does in getHexResults.
     */
    private String formatResults(List<ApduResult> apduResults) {
        StringBuilder sb = new StringBuilder("[");
        for (ApduResult apduResult : apduResults) {
            sb.append(apduResult.toHexString())
                    .append(',');
        }
        // Drop the trailing comma, but keep the opening bracket of an empty list
        if (!apduResults.isEmpty()) {
            sb.delete(sb.length() - 1, sb.length());
        }
        sb.append(']');
        return sb.toString();
    }

    public List<ApduResult> getApduResults() {
        return apduResults;
    }

    public List<String> getHexResults() {
        List<String> hexResults = new ArrayList<>();
        for (ApduResult apduResult : apduResults) {
            hexResults.add(apduResult.toHexString());
        }
        return hexResults;
    }

    public StatusWord getFailureWord() {
        return failureWord;
    }

    /**
     * A null failure word with no error type counts as no error.
     */
    public boolean hasError() {
        if (errorType != null) {
            return true;
        } else if (failureWord != null && failureWord != StatusWord.NO_ERROR) {
            return true;
        }
        return false;
    }

    public boolean isConnectionError() {
        return errorType != null && errorType == ErrorType.CONNECTION_ERROR;
    }

    public AcknowledgeCode getAcknowledgeCode() {
        return acknowledgeCode;
    }


    @Override
    public String toString() {
        return "ApduSequenceResult{" +
                "apduResults=" + formatResults(apduResults) +
                ", failureWord=" + failureWord +
                ", acknowledgeCode=" + acknowledgeCode +
                ", errorType=" + errorType +
                '}';
    }
}
