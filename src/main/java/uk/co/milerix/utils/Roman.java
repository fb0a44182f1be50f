package uk.co.milerix.utils;

/*
 * Roman numerals, as the reports number the children of a family: i, ii, iii, ...
 */
public class Roman
{

    private static final int[] VALUES = {1000, 900, 500, 400, 100, 90, 50, 40, 10, 9, 5, 4, 1};
    private static final String[] NUMERALS = {"m", "cm", "d", "cd", "c", "xc", "l", "xl", "x", "ix", "v", "iv", "i"};

    /**
     * Method int2roman(int number)
     * @return the number in lower case Roman numerals ("" for numbers below 1)
     */
    public static String int2roman(int number)
    {
        StringBuilder roman = new StringBuilder();
        for (int i = 0; i < VALUES.length; i++)
        {
            while (number >= VALUES[i])
            {
                roman.append(NUMERALS[i]);
                number -= VALUES[i];
            }
        }
        return roman.toString();
    }
}
