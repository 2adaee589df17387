/*
 * Shows one line of text telling whether the application reports a connection: onCreateView sets
 * it from MyApplication.isConnHG(), and videoHandler rewrites it whenever message 0 arrives. The
 * handler takes the state from the message's data when present and otherwise asks the application
 * again, so a bare message 0 acts as a refresh.
 */
package MyFragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import sellevio.xiaoyu.com.sellevio.MyApplication;
import sellevio.xiaoyu.com.sellevio.R;

/**
 * First tab of the control screen: shows whether the slider is connected.
 */
public class VideoFragment extends Fragment {
    private MyApplication mMyApplication;
    private TextView tv_state;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mMyApplication = (MyApplication) getActivity().getApplication();
        // The TextView is the fragment's whole view; no layout is inflated.
        tv_state = new TextView(getContext());
        showState(mMyApplication.isConnHG());
        return tv_state;
    }

    /**
     * Message 0 carries the new state in "isConnection"; without it (on resume) the application's
     * own connection is shown.
     */
    public Handler videoHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Messages that arrive before onCreateView, while tv_state is still null, are dropped.
            if (msg.what == 0 && tv_state != null) {
                Bundle data = msg.getData();
                showState(data.containsKey("isConnection") ? data.getBoolean("isConnection") : mMyApplication.isConnHG());
            }
            return false;
        }
    });

    private void showState(boolean isConnection) {
        tv_state.setText(isConnection ? R.string.conn : R.string.disconn);
    }
}
