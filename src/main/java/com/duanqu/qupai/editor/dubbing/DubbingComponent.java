/*
 * Entry points for a dubbing page: field injection, session creation info, and access to the
 * binding factory.
 */
package com.duanqu.qupai.editor.dubbing;

import com.duanqu.qupai.engine.session.VideoSessionCreateInfo;

abstract class DubbingComponent {

    abstract void inject(DubbingFragment page);

    abstract VideoSessionCreateInfo getCreateInfo();

    abstract DubbingBindingFactory getBindingFactory();
}
