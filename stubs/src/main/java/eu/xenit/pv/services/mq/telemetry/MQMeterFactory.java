// Stand-in for the MQ services library's MQMeterFactory: meters for the MQ services on the host's registry.
package eu.xenit.pv.services.mq.telemetry;

import io.micrometer.core.instrument.MeterRegistry;

public class MQMeterFactory implements IMQMeterFactory {
    public MQMeterFactory(MeterRegistry meterRegistry) {
    }
}
