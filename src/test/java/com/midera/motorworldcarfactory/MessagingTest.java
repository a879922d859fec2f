/*
 * Drives the email, SMS, tweet and connectivity helpers inside a launched activity under
 * Robolectric, then reads back what they did: the intents they started, the toasts they showed and
 * the lines they logged. Each test calls launch() before anything reads activity. Two private
 * helpers change the shadowed system so the failure branches can be reached. One marks every
 * network disconnected, and the other makes startActivity fail when no app can take the intent.
 */
package com.midera.motorworldcarfactory;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.Spanned;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Email, SMS, tweets and the connectivity they rest on. */
public class MessagingTest extends GameTest
{
    /**
     * Keeps every network type the shadow ConnectivityManager reports but replaces its info with a
     * disconnected copy, so any check on the current connection afterwards sees none.
     */
    private static void noNetwork()
    {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo network : connectivity.getAllNetworkInfo())
        {
            // The 0 is the subtype and true keeps the network marked available, so only the
            // connected state changes.
            shadowOf(connectivity).setNetworkInfo(network.getType(), ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, network.getType(), 0, true, NetworkInfo.State.DISCONNECTED));
        }
    }

    /**
     * With checking on, the shadow application throws ActivityNotFoundException for any intent
     * that no registered activity resolves, and nothing is registered for send or view intents
     * here.
     */
    private static void noActivities()
    {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    }

    @Test
    public void anEmailGoesToAChooserWithSubjectBodyAndRecipients()
    {
        launch();
        EmailSender.setSubject("My factory");
        // The true flag makes the body HTML, which shows in the sent intent as type text/html and
        // a Spanned EXTRA_TEXT whose plain text has the tags stripped.
        EmailSender.setMessageBody("<b>Look</b>", true);
        EmailSender.addRecipient("a@example.com");
        EmailSender.addRecipient("b@example.com");
        EmailSender.show();

        // show() wraps the send intent in a chooser, so the email itself is read from the
        // chooser's EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("text/html", email.getType());
        assertEquals("My factory", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(email.getCharSequenceExtra(Intent.EXTRA_TEXT) instanceof Spanned);
        assertEquals("Look", email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
        assertArrayEquals(new String[] { "a@example.com", "b@example.com" }, email.getStringArrayExtra(Intent.EXTRA_EMAIL));

        // With false the same sender gives text/plain and a plain String body. Subject and
        // recipients set before are not re-checked.
        EmailSender.setMessageBody("plain", false);
        EmailSender.show();
        email = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", email.getType());
        assertEquals("plain", email.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void withoutAnAppToTakeThemEmailAndSmsShowAToast()
    {
        launch();
        noActivities();
        EmailSender.show();
        // idle() runs pending main-looper work before the toast is read, so a toast posted rather
        // than shown at once is still seen.
        idle();
        assertEquals("There are no email apps installed.", ShadowToast.getTextOfLatestToast());

        smsSender.show();
        idle();
        assertEquals("There are no messaging apps installed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anSmsOpensTheMessagingAppWhenThePhoneHasARadio()
    {
        launch();
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // PHONE_TYPE_NONE makes canSendText false and GSM makes it true, so the check follows the
        // phone type at the moment of the call.
        shadowOf(telephony).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        assertFalse(smsSender.canSendText());
        shadowOf(telephony).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        assertTrue(smsSender.canSendText());

        smsSender.setMessageBody("Join my factory");
        // Unlike email, the SMS is started directly as a VIEW intent with the body in the sms_body
        // extra, not through a chooser.
        smsSender.show();
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        assertEquals("Join my factory", sms.getStringExtra("sms_body"));
    }

    @Test
    public void aTweetCarriesTheEncodedTextAndImage()
    {
        launch();
        // The & and = must be percent-encoded or they would split the query, and spaces turn into
        // +.
        tweetSender.setText("Cars & more = fun");
        // The image path's slashes and space are encoded the same way into the img parameter.
        assertTrue(tweetSender.setImage("/sdcard/shot 1.png"));
        tweetSender.show();

        Uri tweet = shadowOf(activity).getNextStartedActivity().getData();
        assertEquals("https://twitter.com/intent/tweet?text=Cars+%26+more+%3D+fun&img=%2Fsdcard%2Fshot+1.png", tweet.toString());
        // Decoding the text parameter gives back the original text, so the encoding round-trips.
        assertEquals("Cars & more = fun", tweet.getQueryParameter("text"));
    }

    @Test
    public void connectivityChecksFollowTheNetwork()
    {
        launch();
        // All four checks agree on true on Robolectric's default network. They all turn false
        // after noNetwork with no broadcast sent, so none of them returns a value fixed at launch.
        assertTrue(InternetConnection.isInternetConnection());
        assertTrue(PlatformInterface.isConnectedToNet());
        assertTrue(EmailSender.canSendMail());
        assertTrue(tweetSender.canSendTweet());

        noNetwork();
        assertFalse(InternetConnection.isInternetConnection());
        assertFalse(PlatformInterface.isConnectedToNet());
        assertFalse(EmailSender.canSendMail());
        assertFalse(tweetSender.canSendTweet());
    }

    @Test
    public void theGameHearsConnectivityChanges()
    {
        launch();
        // A receiver the game registered hears the broadcast and logs under the InternetConnection
        // tag according to the current state. idle() lets the delivery run first.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertTrue(logged("InternetConnection", "Now you are connected to Internet!"));

        noNetwork();
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertTrue(logged("InternetConnection", "You are not connected to Internet!"));
    }
}
