package app.circle;

import app.core.CellFormat;

/**
 * Display formats of a slot's symbol: a figure (point, vector, line) or a number.
 */
public class DefaultOptions
{
    private static final CellFormat OBJECT = new CellFormat();
    private static final CellFormat VALUE = new CellFormat();

    public static CellFormat objectFormat()
    {
        return OBJECT;
    }

    public static CellFormat valueFormat()
    {
        return VALUE;
    }
}
