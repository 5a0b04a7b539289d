// Stand-in for the MQ services library's IMQMetrics: the telemetry type the bundle wires.
package eu.xenit.pv.services.mq.telemetry;

public interface IMQMetrics {
}
