package app.keys;

import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.MobileKeysException;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;

/**
 * Implementation of ResultHandler for MobileKeysCallback
 */
public class TransactionResult implements ResultHandler
{
    private ApiException error;
    private MobileKeysCallback callback;

    /**
     * Creates an instance performing success callback delivery of given MobileKeysCallback.
     *
     * @param cb MobileKeysCallback
     */
    public TransactionResult(final MobileKeysCallback cb)
    {
        this.callback = cb;
    }

    /**
     * Creates an instance performing error callback delivery using given cb with
     * information held in given error Exception.
     *
     * @param cb    MobileKeysCallback
     * @param error Exception
     */
    public TransactionResult(final MobileKeysCallback cb, final ApiException error)
    {
        this.error = error;
        this.callback = cb;
    }

    @Override
    public boolean isSuccess()
    {
        // A null error means success, so the single-argument constructor always reports success.
        return error == null;
    }

    @Override
    public void deliver()
    {
        // The error code, cause and status are copied into a new MobileKeysException for the
        // callback; with no error the completed callback is called instead.
        if (error != null)
            callback.handleMobileKeysTransactionFailed(new MobileKeysException(error.getErrorCode(), error.getCause(), error.getErrorStatus()));
        else
            callback.handleMobileKeysTransactionCompleted();
    }
}
