/*
 * List categories, each with a numeric key and a lowercase label that toString returns.
 */
package crystal.mobilewallet.beans;

public enum ListTypeEnum {

	ANNOUNCEMENT_LIST(1,"announcement_list"),
	BUYANDSELL_LIST(2,"buyAndSell_list"),
	VOTE_LIST(3,"vote_list"),
	BIRTHDAY_LIST(4,"birthday_list"),
	ANNIVERSARY_LIST(5,"anniversary_list"),
	EVENTS_LIST(6,"events_list"),
	THOUGHT_LIST(7,"thought_list"),
	OPENINGS_LIST(8,"openings_list");
	
	private int key;
	private String toString;
	
	ListTypeEnum(int Key, String ToString){
		key = Key;
		toString = ToString;
	}
	
	public int getKey(){
		return key;
	}
	
	public String getToString(){
		return toString;
	}
	
	public String toString(){
		return toString;
	}
	
	/**
	 * Linear search over values(); any unknown key, such as 0 or 9, falls back to
	 * ANNOUNCEMENT_LIST instead of null.
	 */
	public static ListTypeEnum getListType(int key){
		for(ListTypeEnum lte : ListTypeEnum.values()){
			if(lte.key == key)
				return lte;
		}
		return ListTypeEnum.ANNOUNCEMENT_LIST;
	}
}
