// Stand-in for the RongCloud IMKit SDK (io.rong.imkit.fragment): the conversation list; with no
// IM server there are no conversations, so it shows an empty list.
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

public class ConversationListFragment extends Fragment {
    /** rong://<package>/conversationlist?<type>=<aggregated>&... : which conversations to list. */
    private Uri uri;

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new ListView(getActivity());
    }
}
