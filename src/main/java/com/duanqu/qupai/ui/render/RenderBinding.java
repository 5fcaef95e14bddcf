package com.duanqu.qupai.ui.render;

import com.duanqu.qupai.editor.EditorResult;

/**
 * Callbacks for render progress and completion.
 */
public abstract
class RenderBinding {

  /**
   * Reports render progress; completion delivers the editor result.
   */
  public abstract void onRenderProgress(float progress);

  public abstract void onRenderCompletion(EditorResult result);
}
