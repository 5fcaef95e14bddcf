package com.duanqu.qupai.trim;

/* package */ abstract class TrimmerComponent {

    abstract void inject(VideoTrimActivity activity);
}
