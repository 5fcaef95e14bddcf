package com.duanqu.qupai.render;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The node list of a render graph, edited on the UI thread. Nodes are drawn in the order they
 * were added, so a node comes after the nodes it relies on; the last one draws into the output.
 * Edits take effect at commit.
 */
public final class RendererClient {

    private final ArrayList<Node> _Pending = new ArrayList<Node>();

    private List<Node> _Committed = Collections.emptyList();

    public synchronized void addNode(Node node) {
        if (!_Pending.contains(node)) {
            _Pending.add(node);
        }
    }

    public synchronized void removeNode(Node node) {
        _Pending.remove(node);
    }

    public synchronized void commit() {
        _Committed = Collections.unmodifiableList(new ArrayList<Node>(_Pending));
    }

    synchronized List<Node> getCommitted() {
        return _Committed;
    }
}
