/*
 * Stand-in for the billing helper's result (com.android.vending.util), which no package serves: a
 * billing response code and its message.
 */
package com.android.vending.util;

public class IabResult
{
    private final int mResponse;
    private final String mMessage;

    public IabResult(int response, String message)
    {
        mResponse = response;
        mMessage = message;
    }

    public boolean isSuccess()
    {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    @Override
    public String toString()
    {
        // Shows the bare code; the helper's IabResult shows the code's description.
        return "IabResult: " + mMessage + " (response: " + mResponse + ")";
    }
}
