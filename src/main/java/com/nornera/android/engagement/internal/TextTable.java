package com.nornera.android.engagement.internal;

/**
 * A table as plain text for the log: the title, then the rows with their columns padded to the
 * widest cell.
 */
public final class TextTable
{
    private TextTable()
    {
    }

    public static String render(String title, String[][] rows)
    {
        int columns = 0;
        for (String[] row : rows)
        {
            columns = Math.max(columns, row.length);
        }
        int[] widths = new int[columns];
        for (String[] row : rows)
        {
            for (int i = 0; i < row.length; i++)
            {
                widths[i] = Math.max(widths[i], row[i].length());
            }
        }
        StringBuilder table = new StringBuilder(title).append('\n');
        for (String[] row : rows)
        {
            for (int i = 0; i < row.length; i++)
            {
                table.append(i == 0 ? "| " : " | ").append(row[i]);
                for (int pad = row[i].length(); pad < widths[i]; pad++)
                {
                    table.append(' ');
                }
            }
            table.append(" |\n");
        }
        return table.toString();
    }
}
