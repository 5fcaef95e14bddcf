package com.duanqu.qupai.editor;

/**
 * Injects the fields of an ImportVideoFragment (its tracker, from the drafts screen's component).
 */
abstract class ImportComponent {
    abstract void inject(ImportVideoFragment fragment);
}
