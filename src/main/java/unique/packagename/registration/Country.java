/*
 * Parses a line of the form 'name (+code) prefix' into a trimmed name, a numeric countryCode and a
 * trimmed trailing prefix; for example 'Abc (+48) [x]' gives name 'Abc', countryCode 48 and prefix
 * '[x]'. A source without '(+' or a closing ')' after it throws in the constructor.
 */
package unique.packagename.registration;

public final class Country {

	String source;
	String name;
	public int countryCode;
	private String prefix;	  
	final CountryPrefixResolver owner;
	
	public Country(CountryPrefixResolver owner, String source) {
		super();
		this.owner = owner;
		this.source = source;
		this.name = source.substring(0, source.indexOf("(+")).trim(); 
		this.countryCode = Integer.parseInt(source.substring(source.indexOf("(+") + 2, source.indexOf(")", source.indexOf("(+"))));
		this.prefix = source.substring(source.indexOf(")", source.indexOf("(+")) + 1).trim();
	}
	
	
	/**
	 * Strips the first and last characters of the prefix, so '[x]' becomes 'x'; a prefix shorter
	 * than two characters throws.
	 */
	public final String getPrefixInner()
	{
				String inner = this.prefix.substring(1);
				return inner.substring(0, inner.length() - 1);
	}


	@Override
	public final String toString() {
		return "Country [name=" + name + ", countryCode=" + countryCode
				+ ", prefix=" + prefix + "]";
	}
}
