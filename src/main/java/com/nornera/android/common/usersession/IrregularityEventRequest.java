/*
 * Request event of type "irregularity_event" whose properties are the mapped evidence fields plus
 * the bitmap under "irr_bitmap". Instances come from the nested Builder, which holds the
 * TimestampedEvidence until build passes it to the constructor.
 */
package com.nornera.android.common.usersession;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import com.nornera.android.core.util.MapUtils;

public class IrregularityEventRequest extends BaseEvent
{
    private TimestampedEvidence evidence;

    protected IrregularityEventRequest(Builder builder)
    {
        super(builder);
        evidence = builder.evidence;
    }

    @Override
    protected Map<String, Serializable> buildProperties()
    {
        Map<String, Serializable> map = new HashMap<>();

        // With no evidence set, the property map stays empty.
        if(evidence != null)
        {
            map.putAll(IrregularityEvidenceMapper.toMap(evidence.getEvidence()));
            MapUtils.put(map, "irr_bitmap", evidence.getBitmap());
        }

        return map;
    }

    @Override
    protected String getEventType()
    {
        return "irregularity_event";
    }

    public static class Builder extends BaseEvent2.Builder<Builder>
    {
        private TimestampedEvidence evidence;

        /**
         * create and asBuilder both return this same builder, so chained setters keep the concrete
         * Builder type.
         */
        public Builder asBuilder()
        {
            return this;
        }

        public Builder setEvidence(TimestampedEvidence evidence)
        {
            this.evidence = evidence;
            return this;
        }

        public IrregularityEventRequest build()
        {
            return new IrregularityEventRequest(this);
        }

        @Override
        public Builder create()
        {
            return asBuilder();
        }
    }
}
