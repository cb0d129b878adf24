/*
 * Immutable event that carries a long bitmap together with the IrregularityEvidence it came with.
 * Equality and hashing cover both fields, and a null evidence is equal only to another null.
 */
package com.nornera.android.common.usersession;

public class BitmapGenerationEvent implements Event
{
    private final long bitmap;
    private final IrregularityEvidence evidence;

    public BitmapGenerationEvent(long bitmap, IrregularityEvidence evidence)
    {
        this.bitmap = bitmap;
        this.evidence = evidence;
    }

    public long getBitmap()
    {
        return bitmap;
    }

    public IrregularityEvidence getEvidence()
    {
        return evidence;
    }

    @Override
    public boolean equals(Object o)
    {
        if(this == o) return true;
        if(o == null || getClass() != o.getClass()) return false;

        BitmapGenerationEvent that = (BitmapGenerationEvent) o;

        if(bitmap != that.bitmap) return false;
        return evidence != null ? evidence.equals(that.evidence) : that.evidence == null;

    }

    @Override
    public int hashCode()
    {
        // Folds the 64-bit bitmap into an int by XOR of its high and low halves; for bitmap
        // 0x100000001 both halves are 1, so this step yields 0.
        int result = (int) (bitmap ^ (bitmap >>> 32));
        result = 31 * result + (evidence != null ? evidence.hashCode() : 0);
        return result;
    }

    @Override
    public String toString()
    {
        return "BitmapGenerationEvent{" +
                "bitmap=" + bitmap +
                ", evidence=" + evidence +
                '}';
    }
}
