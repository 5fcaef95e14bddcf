/*
 * A project group that keeps only the project with the latest timestamp from the source
 * collection.
 */
package com.duanqu.qupai.project;

import java.util.ArrayList;
import java.util.Collection;

public abstract class LastModifiedProjectGroup extends ProjectGroup{

    public LastModifiedProjectGroup(ProjectManagerClient client) {

        super(client);
    }

    @Override
    protected void update(Collection<ProjectInfo> src, ArrayList<ProjectInfo> dst) {

        // The strict < keeps the first of equal timestamps. An empty source adds nothing, so dst
        // grows by at most one.
        ProjectInfo lastest = null;
        for(ProjectInfo p : src) {

            if(lastest == null) {

                lastest = p;
                continue;
            }

            if(lastest.getTimestamp() < p.getTimestamp()) {

                lastest = p;
            }
        }

        if(lastest != null) {
            dst.add(lastest);
        }
    }
}
