// Stand-in for the MQ services library's MQMetrics: the MQ services' metrics, made by a meter factory.
package eu.xenit.pv.services.mq.telemetry;

public class MQMetrics implements IMQMetrics {
    public MQMetrics(IMQMeterFactory factory) {
    }
}
