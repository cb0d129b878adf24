package com.nornera.android.common.usersession;

/**
 * Gathers the device and app readings an irregularity detector judges.
 */
public interface IrregularityEvidenceCollector
{
    IrregularityEvidence collect();
}
