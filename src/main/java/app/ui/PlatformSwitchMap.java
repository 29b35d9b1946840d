/*
 * Maps each OperatingSystem ordinal to a case number from 1 to 3 for use in switch statements; any
 * ordinal left unassigned stays 0.
 */
package app.ui;

public class PlatformSwitchMap
{
	/**
	 * Sized from the enum's constant count when the class initializes.
	 */
	public static final int[] $SwitchMap$__$OperatingSystem = new int[OperatingSystem.values().length];
	
	// Constants missing at runtime are skipped.
	static
	{
		try
		{
			$SwitchMap$__$OperatingSystem[OperatingSystem.LINUX.ordinal()] = 1;
		}
		catch (final NoSuchFieldError e)
		{
		}
		try
		{
			$SwitchMap$__$OperatingSystem[OperatingSystem.WINDOWS.ordinal()] = 2;
		}
		catch (final NoSuchFieldError e)
		{
		}
		try
		{
			$SwitchMap$__$OperatingSystem[OperatingSystem.OSX.ordinal()] = 3;
		}
		catch (final NoSuchFieldError e)
		{
		}
	}
}
