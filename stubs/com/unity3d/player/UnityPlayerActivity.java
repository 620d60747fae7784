// 替身: Unity 引擎的 UnityPlayerActivity (外部代码, 此处不可得)。只是一个普通的 Activity。
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
