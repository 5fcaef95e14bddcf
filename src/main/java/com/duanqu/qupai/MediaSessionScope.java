package com.duanqu.qupai;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

/**
 * One instance per media session component (the drafts screen's workspace and project connection).
 */
@Scope
@Retention(RetentionPolicy.RUNTIME)
public @interface MediaSessionScope {
}
