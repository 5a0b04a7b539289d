// Stand-in for Alfred Inflow's NodeLocatorService: finds the node an incoming document updates.
package eu.xenit.alfred.inflow.backend.api;

import eu.xenit.alfred.inflow.model.PipelineDocument;

public interface NodeLocatorService {
    /** The nodeRef, as text, of the node to update, or null when there is none. */
    String locateNode(PipelineDocument pipelineDocument);
}
