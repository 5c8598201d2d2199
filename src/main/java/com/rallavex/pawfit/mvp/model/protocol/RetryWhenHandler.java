/*
 * Turns a stream of upstream errors into a stream of retry signals, in the shape that
 * Observable.retryWhen expects. Each error is zipped with an attempt number from 1 to maxAttempts.
 * An IOException raised while NetworkUtil.isNetworkAvailable() is true keeps its attempt number
 * and gets a timer of 2^attempt seconds on the io scheduler; when the timer emits, the source is
 * subscribed again. Any other error, or an error with no network, or the last attempt, is
 * re-emitted as an error, which ends the retries.
 */
package com.rallavex.pawfit.mvp.model.protocol;

import com.rallavex.pawfit.common.util.NetworkUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * 尝试有延时的重连
 * 规则为，抛出IO异常且有网络时，最多重连retryCount次，每次延时2的当前次数次方秒；其他异常或无网时不重连
 * 适用于同一个请求
 * 无网情况请在业务层直接校验
 */
public class RetryWhenHandler implements Function<Observable<? extends Throwable>, Observable<Long>> {

    private static final int INITIAL_ATTEMPT = 1;
    private int maxAttempts;

    public RetryWhenHandler(int retryCount) {
        // One slot is added for the final failing attempt, so retryCount 3 gives maxAttempts 4 and
        // the range emits 1 to 4.
        this.maxAttempts = INITIAL_ATTEMPT+ retryCount;
    }

    @Override
    public Observable<Long> apply(Observable<? extends Throwable> observable) {
        return observable
                .zipWith(Observable.range(INITIAL_ATTEMPT, maxAttempts), new BiFunction<Throwable, Integer, ThrowableWrapper>() {
                    @Override
                    public ThrowableWrapper apply(Throwable throwable, Integer integer) {
                        if (throwable instanceof IOException && NetworkUtil.isNetworkAvailable()) {//如果抛出的是IO异常且有网络，按当前次数继续重连
                            return new ThrowableWrapper(throwable, integer);
                        } else {//如果抛出其他非IO异常，或无网
                            // Giving these errors maxAttempts as their count makes the concatMap
                            // below fail right away, so there is no delay and no retry.
                            return new ThrowableWrapper(throwable, maxAttempts);
                        }
                    }
                })
                .concatMap(new Function<ThrowableWrapper, ObservableSource<? extends Long>>() {
                    @Override
                    public ObservableSource<? extends Long> apply(ThrowableWrapper throwableWrapper) {
                        int retryCount = throwableWrapper.getRetryCount();
                        // Example with retryCount 3: IO errors on attempts 1 to 3 wait 2, 4 and 8
                        // seconds, and the fourth error is rethrown.
                        if ((maxAttempts == retryCount)) {
                            return Observable.error(throwableWrapper.getThrowable());
                        } else {//小于最大次数时，程序将延时2的retryCount次方秒后重连。
                            return Observable.timer((long) Math.pow(2, retryCount), TimeUnit.SECONDS, Schedulers.io());

                        }
                    }
                });
    }

    private static final class ThrowableWrapper {

        private Throwable throwable;
        private Integer retryCount;

        ThrowableWrapper(Throwable throwable, Integer retryCount) {
            this.throwable = throwable;
            this.retryCount = retryCount;
        }

        Integer getRetryCount() {
            return retryCount;
        }

        Throwable getThrowable() {
            return throwable;
        }

    }
}
