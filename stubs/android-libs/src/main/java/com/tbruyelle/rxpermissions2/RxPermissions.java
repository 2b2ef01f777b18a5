// Stand-in for RxPermissions 0.9 (com.tbruyelle.rxpermissions2.RxPermissions): asks the platform for
// permissions and emits whether all of them were granted.
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.subjects.PublishSubject;

public class RxPermissions {

    private static final String TAG = "RxPermissions";

    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    /** Emits true at once when every permission is already granted; otherwise asks the user and emits the answer. */
    public Observable<Boolean> request(final String... permissions) {
        return Observable.defer(new Callable<ObservableSource<Boolean>>() {
            @Override
            public ObservableSource<Boolean> call() {
                // With no permissions the loop never runs, so granted stays true and true is
                // emitted, whereas the library rejects an empty permission list with an
                // IllegalArgumentException.
                boolean granted = true;
                for (String permission : permissions) {
                    granted &= ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
                }
                if (granted) {
                    return Observable.just(true);
                }
                // Below API 23 the library reports every permission as granted, while this stub
                // emits false for any permission that checkSelfPermission reports as denied.
                if (Build.VERSION.SDK_INT < 23) {
                    // Before runtime permissions a permission not granted at install cannot be asked for.
                    return Observable.just(false);
                }
                return requestFragment().request(permissions);
            }
        });
    }

    private RequestFragment requestFragment() {
        FragmentManager manager = activity.getFragmentManager();
        RequestFragment fragment = (RequestFragment) manager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RequestFragment();
            manager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
            manager.executePendingTransactions();
        }
        return fragment;
    }

    /** Headless fragment that receives the platform's answer. */
    public static class RequestFragment extends Fragment {

        private static final int REQUEST_CODE = 42;

        private PublishSubject<Boolean> subject;

        Observable<Boolean> request(String[] permissions) {
            subject = PublishSubject.create();
            requestPermissions(permissions, REQUEST_CODE);
            return subject;
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE || subject == null) {
                return;
            }
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            PublishSubject<Boolean> pending = subject;
            subject = null;
            pending.onNext(granted);
            pending.onComplete();
        }
    }
}
