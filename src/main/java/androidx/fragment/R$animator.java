/*
 * Holds three unrelated static helpers and a singleton Continuation. One turns an OkHttp Response
 * into a ServerResponse by buffering the whole body and copying the headers. One runs a TimerTask
 * once on a new, named Timer. The Continuation turns a finished instance-ID task into its token
 * string.
 */
package androidx.fragment;

import androidx.work.R$bool;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.InstanceIdResult;
import com.onesignal.OneSignal;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import kotlin.collections.MapsKt___MapsJvmKt;
import kotlin.io.CloseableKt;

import net.gotev.uploadservice.network.ServerResponse;

import okhttp3.Headers;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSource;

public class R$animator implements Continuation {
     public static final Continuation INSTANCE = new R$animator();

     /**
      * Builds the result from the status code, the fully read body bytes and a LinkedHashMap copy
      * of the headers; a null body gives an empty byte array.
      */
     public static final ServerResponse asServerResponse(Response response) throws IOException {
         R$bool.checkNotNullParameter(response, "$this$asServerResponse");
         int code = response.code;
         ResponseBody responseBody = response.body;
         byte[] body;
         if (responseBody != null) {
             long contentLength = responseBody.contentLength();
             // A Java byte array cannot hold more than Integer.MAX_VALUE bytes, so the read is
             // refused before it starts.
             if (contentLength > ((long) Integer.MAX_VALUE)) {
                 throw new IOException(R$bool.stringPlus("Cannot buffer entire body for content length: ", contentLength));
             }
             BufferedSource source = responseBody.source();
             try {
                 body = source.readByteArray();
             } catch (Throwable th) {
                 // The exception is rethrown, and closeFinally still closes the source and passes
                 // it the original failure.
                 try {
                     throw th;
                 } finally {
                     CloseableKt.closeFinally(source, th);
                 }
             }
             CloseableKt.closeFinally(source, null);
             int contentLength2 = body.length;
             // A length of -1 means the length is unknown and is not checked; otherwise a declared
             // 100 with 90 bytes read throws.
             if (contentLength != -1 && contentLength != ((long) contentLength2)) {
                 throw new IOException("Content-Length (" + contentLength + ") and stream length (" + contentLength2 + ") disagree");
             }
         } else {
             body = new byte[0];
         }
         Headers headers = response.headers;
         Map headers2 = MapsKt___MapsJvmKt.toMap(headers);
         return new ServerResponse(code, body, new LinkedHashMap(headers2));
     }

     public static void scheduleTrigger(TimerTask task, String triggerId, long delay) {
         OneSignal.Log(6, "scheduleTrigger: " + triggerId + " delay: " + delay, null);
         // Each call starts a separate Timer thread named after the trigger id, and the task runs
         // once after delay milliseconds.
         new Timer("trigger_timer:" + triggerId).schedule(task, delay);
     }

     @Override
     public Object then(Task task) {
         // Assumes the task has already finished with an InstanceIdResult and returns only its
         // token.
         return ((InstanceIdResult) task.getResult()).getToken();
     }
}
