/*
 * Entry point for the d179 declaration: the constructor registers the declaration name and the
 * version table with ValidatorRoot, and main parses one local XML file and prints the returned
 * code and the validator info.
 */
package solranix;

import dec.ValidatorRoot;

public class Validator extends ValidatorRoot
{
	public static final String DECLARATION_name = "d179";
	private static String[] _dateVersionTable = 
	{
		"2022-07 J1.1.1 0 0 2023-01-13"
	};
	
	public Validator()
	{
		initialize(DECLARATION_name, _dateVersionTable);
	}
	
	public static void main(String[] argv)
	{
		Validator vld = new Validator();
		String file = "D:\\aDeclaratii\\" + DECLARATION_name.toUpperCase() + "\\teste_2022\\" + DECLARATION_name.toUpperCase() + "__t62_fara_adresaR.xml";
		// The report is written to the input path with ".txt" appended.
		int i = vld.parseDocument(file, file + ".txt", 2022, 7, "L");
		System.out.println("rezultat:" + i);
		vld.getInfo();
	}
}
