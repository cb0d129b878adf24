package com.nornera.android.common.usersession;

/**
 * An irregularity bitmap with the evidence it was computed from, published when it is recorded.
 */
public class TimestampedEvidence implements Event
{
    private final Long bitmap;

    private final IrregularityEvidence evidence;

    public TimestampedEvidence(Long bitmap, IrregularityEvidence evidence)
    {
        this.bitmap = bitmap;
        this.evidence = evidence;
    }

    public Long getBitmap()
    {
        return bitmap;
    }

    public IrregularityEvidence getEvidence()
    {
        return evidence;
    }
}
