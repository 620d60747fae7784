// 替身: 百度单机 SDK 的移动基地计费数据 (外部代码, 此处不可得)。
package com.duoku.platform.single.item;

public class DKCMGBData {
}
