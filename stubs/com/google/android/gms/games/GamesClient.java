/*
 * Part of the Google Play Games stand-in (see Games): what its clients share, the activity and the
 * signed-in account that they answer for.
 */
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

abstract class GamesClient
{
    final Activity activity;
    final GoogleSignInAccount account;

    GamesClient(Activity activity, GoogleSignInAccount account)
    {
        this.activity = activity;
        this.account = account;
    }

    /** The value for the signed-in account, or a sign-in failure when there is none. */
    <T> Task<T> answer(T value)
    {
        if (account == null)
        {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
        }
        // Complete on return here; Play Games completes its Tasks later, once its service answers.
        return Tasks.forResult(value);
    }
}
