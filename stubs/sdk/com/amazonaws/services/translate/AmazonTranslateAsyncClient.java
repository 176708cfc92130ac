/*
 * Stand-in for com.amazonaws.services.translate.AmazonTranslateAsyncClient of the AWS Android SDK
 * (Amazon Translate is a cloud service). A plain one: on a worker thread it "translates" the text
 * by marking it with the target language, "[<target>] <text>", and tells the handler after a
 * round trip of 100 ms, as the service answers over the network (never at once). Like the
 * service, it refuses requests made without an access key id and requests without a text or a
 * target language (handler.onError).
 */
package com.amazonaws.services.translate;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.handlers.AsyncHandler;
import com.amazonaws.services.translate.model.TranslateTextRequest;
import com.amazonaws.services.translate.model.TranslateTextResult;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

public class AmazonTranslateAsyncClient {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "AmazonTranslate");
            t.setDaemon(true);
            return t;
        }
    });

    private static final long ROUND_TRIP_MS = 100;

    private final AWSCredentials credentials;

    public AmazonTranslateAsyncClient(AWSCredentials credentials) {
        this.credentials = credentials;
    }

    public Future<TranslateTextResult> translateTextAsync(final TranslateTextRequest request,
            final AsyncHandler<TranslateTextRequest, TranslateTextResult> handler) {
        return EXECUTOR.submit(new Callable<TranslateTextResult>() {
            @Override
            public TranslateTextResult call() throws Exception {
                TranslateTextResult result;
                try {
                    Thread.sleep(ROUND_TRIP_MS);
                    result = translate(request);
                } catch (Exception e) {
                    if (handler != null) handler.onError(e);
                    throw e;
                }
                if (handler != null) handler.onSuccess(request, result);
                return result;
            }
        });
    }

    private TranslateTextResult translate(TranslateTextRequest request) {
        String keyId = credentials == null ? null : credentials.getAWSAccessKeyId();
        if (keyId == null || keyId.isEmpty()) {
            throw new IllegalStateException("UnrecognizedClientException: no access key id in the request");
        }
        String text = request.getText();
        String target = request.getTargetLanguageCode();
        if (text == null || text.isEmpty() || target == null || target.isEmpty()) {
            throw new IllegalArgumentException("ValidationException: text and target language code are required");
        }
        return new TranslateTextResult("[" + target + "] " + text);
    }
}
