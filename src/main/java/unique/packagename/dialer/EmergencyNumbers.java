/*
 * Checks whether a string exactly matches one of a fixed set of emergency numbers.
 */
package unique.packagename.dialer;

public final class EmergencyNumbers
{
    private static final String[] emergencyNumbers=new String[] { "112", "911", "000", "08", "110", "999", "118", "119" };

    public static boolean isEmergencyNumber(String number)
    {
        // Only an exact match counts, so formatted input such as "9 1 1" returns false, and so
        // does null.
        for(final String e:emergencyNumbers)
        {
            if (e.equals(number))
            {
                return true;
            }
        }
        return false;
    }
}
