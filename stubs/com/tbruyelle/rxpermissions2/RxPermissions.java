// Stand-in for RxPermissions 2 (not served by Maven Central): asks for runtime permissions through
// a headless fragment of the Activity or Fragment and emits the answers as an Observable when
// subscribed. Permissions already held answer granted at once without asking.
package com.tbruyelle.rxpermissions2;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * An empty permissions array gives true from request() and an empty stream from requestEach() in
 * this stub, whereas RxPermissions 2 throws IllegalArgumentException when given no permissions.
 */
public class RxPermissions {

    static final String TAG = RxPermissions.class.getSimpleName();

    private final FragmentActivity activity;
    private final Fragment host;
    private RxPermissionsFragment fragment;

    public RxPermissions(@NonNull FragmentActivity activity) {
        this.activity = activity;
        this.host = null;
    }

    public RxPermissions(@NonNull Fragment fragment) {
        this.activity = null;
        this.host = fragment;
    }

    private FragmentManager getFragmentManager() {
        return activity != null ? activity.getSupportFragmentManager() : host.getChildFragmentManager();
    }

    private Context getContext() {
        return activity != null ? activity : host.requireContext();
    }

    private RxPermissionsFragment getFragment() {
        if (fragment == null) {
            FragmentManager fragmentManager = getFragmentManager();
            RxPermissionsFragment existing = (RxPermissionsFragment) fragmentManager.findFragmentByTag(TAG);
            if (existing == null) {
                existing = new RxPermissionsFragment();
                fragmentManager.beginTransaction().add(existing, TAG).commitNow();
            }
            fragment = existing;
        }
        return fragment;
    }

    public boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(getContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Emits true once when every permission is granted, false when any is denied. */
    public Observable<Boolean> request(final String... permissions) {
        return requestEach(permissions).toList().map(list -> {
            for (Permission permission : list) {
                if (!permission.granted) {
                    return false;
                }
            }
            return true;
        }).toObservable();
    }

    /** Emits one Permission for each of permissions. */
    public Observable<Permission> requestEach(final String... permissions) {
        return Observable.defer(() -> requestImplementation(permissions));
    }

    private Observable<Permission> requestImplementation(String... permissions) {
        List<Observable<Permission>> list = new ArrayList<>(permissions.length);
        List<String> unrequested = new ArrayList<>();
        for (String permission : permissions) {
            // Only permissions already held are answered without asking here; RxPermissions 2 also
            // answers denied at once, without asking, for permissions revoked by policy on Android
            // 6 and later, which this stub asks for again.
            if (isGranted(permission)) {
                list.add(Observable.just(new Permission(permission, true, false)));
                continue;
            }
            RxPermissionsFragment f = getFragment();
            PublishSubject<Permission> subject = f.getSubjectByPermission(permission);
            if (subject == null) {
                unrequested.add(permission);
                subject = PublishSubject.create();
                f.setSubjectForPermission(permission, subject);
            }
            list.add(subject);
        }
        if (!unrequested.isEmpty()) {
            getFragment().requestPermissions(unrequested.toArray(new String[0]));
        }
        return Observable.concat(Observable.fromIterable(list));
    }
}
