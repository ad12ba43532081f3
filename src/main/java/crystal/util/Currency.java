package crystal.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;

/**
 * The currency of a country, keyed by the country's ISO code (e.g. "IN" gives INR).
 */
public class Currency {
	private String key;
	private java.util.Currency currency;

	private Currency(String key, java.util.Currency currency) {
		this.key = key;
		this.currency = currency;
	}

	/**
	 * @throws IllegalArgumentException
	 *             when the country has no currency
	 */
	public static Currency getInstance(String countryCode) {
		java.util.Currency currency = java.util.Currency.getInstance(new Locale("", countryCode));
		if (currency == null)
			throw new IllegalArgumentException("No currency for " + countryCode);
		return new Currency(countryCode, currency);
	}

	/**
	 * One entry for each ISO country that has a currency.
	 */
	public static Collection<Currency> getAllCurrencies() {
		Collection<Currency> list = new ArrayList<Currency>();
		for (String countryCode : Locale.getISOCountries()) {
			try {
				list.add(getInstance(countryCode));
			} catch (IllegalArgumentException e) {
				// the country has no currency
			}
		}
		return list;
	}

	/**
	 * The country code this currency was made for.
	 */
	public String getKey() {
		return key;
	}

	public String getCountryName() {
		return new Locale("", key).getDisplayCountry();
	}

	public String getCurrencyCode() {
		return currency.getCurrencyCode();
	}

	/**
	 * The symbol as written in the currency's own country.
	 */
	public String getSymbol() {
		return currency.getSymbol(new Locale("", key));
	}
}
