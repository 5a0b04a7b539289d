/*
 * Request body for the resend endpoint: a list of node UUIDs and one event type that applies to
 * all of them. Null fields are left out on serialisation. If the JSON omits a field, the setter is
 * not called, so uuids stays an empty list and eventType stays null.
 */
package be.briritix.alfresco.webscripts.notification;

import be.briritix.alfresco.policies.model.EventType;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;

import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class SendNotificationsBody {

    /**
     * An explicit null for uuids in the JSON replaces the empty default with null.
     */
    @JsonProperty("uuids")
    @ApiModelProperty(required = true)
    private List<String> uuids = new ArrayList<>();

    @JsonProperty("eventType")
    @ApiModelProperty(required = true)
    private EventType eventType = null;

    @JsonGetter("uuids")
    public List<String> getUuids() {
        return uuids;
    }

    @JsonSetter("uuids")
    public void setUuids(List<String> uuids) {
        this.uuids = uuids;
    }

    @JsonGetter("eventType")
    public EventType getEventType() {
        return eventType;
    }

    @JsonSetter("eventType")
    public void setEventType(EventType eventType) {
        this.eventType = eventType;
    }
}
