/*
 * Stand-in for com.google.android.gms.tasks.Task of Google Play services (which cannot run here):
 * the result of an asynchronous call. The stand-ins hand out tasks that are already complete.
 */
package com.google.android.gms.tasks;

public abstract class Task<TResult> {

    public abstract boolean isSuccessful();

    public abstract Exception getException();

    /** The result; a failure of type {@code exceptionType} is thrown as it is. */
    public abstract <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X;
}
