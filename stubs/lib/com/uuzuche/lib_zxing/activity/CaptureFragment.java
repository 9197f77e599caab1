// Stands in for lib_zxing's com.uuzuche.lib_zxing.activity.CaptureFragment, the camera scanner view
// the decode thread reports to. There is no camera here: CaptureActivity decodes a given picture
// instead, so this fragment has no members yet.
package com.uuzuche.lib_zxing.activity;

import android.support.v4.app.Fragment;

public class CaptureFragment extends Fragment {
}
