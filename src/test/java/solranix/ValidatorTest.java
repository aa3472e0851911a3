/*
 * Tests the solranix Validator end to end: most cases write a variant of the bundled valid
 * declaration to a temporary file, run parseDocument on it and compare the report lines, or only
 * their codes, with the expected list. cu builds the variants by rewriting attributes, raport and
 * coduri run the validator and check the report, and iesire captures standard output. The @TempDir
 * field is static, so every test reuses the same d179.xml and its .txt report, each call
 * overwriting the last. Two tests need outside resources: a fixed Windows path and a local
 * PostgreSQL loader database.
 */
package solranix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import dec.Info;

public class ValidatorTest
{
	@TempDir
	static Path _dir;

	static String valid() throws Exception
	{
		return new String(ValidatorTest.class.getResourceAsStream("/d179_valid.xml").readAllBytes(), "UTF-8");
	}

	/**
	 * The valid declaration with the attributes set to the given values (null removes one).
	 */
	static String cu(String... atribute) throws Exception
	{
		String xml = valid();
		// Arguments come in name/value pairs; an odd count throws ArrayIndexOutOfBoundsException
		// at atribute[i + 1].
		for (int i = 0; i < atribute.length; i += 2)
		{
			// The old value is removed first, so setting an attribute replaces it rather than
			// duplicating it. The leading space and the trailing =" keep a name such as cif from
			// matching cifR.
			xml = xml.replaceAll(" " + atribute[i] + "=\"[^\"]*\"", "");
			// The pair goes before each "/>"; the tag test below turns that same "/>" into
			// "><alt/></d179>", so in the valid declaration it ends the d179 element.
			if (atribute[i + 1] != null)
				xml = xml.replace("/>", " " + atribute[i] + "=\"" + atribute[i + 1] + "\"/>");
		}
		return xml;
	}

	static List<String> raport(Validator vld, String xml, int an, int luna) throws Exception
	{
		Path fisier = _dir.resolve("d179.xml");
		Files.writeString(fisier, xml);
		int n = vld.parseDocument(fisier.toString(), fisier + ".txt", an, luna, "L");
		List<String> linii = Files.readAllLines(Path.of(fisier + ".txt"));
		// The report must hold exactly n lines, one per counted error, or only the no-error line
		// when n is 0; subList throws if the report is shorter than n.
		assertEquals(n == 0 ? List.of("Declaratia nu are erori.") : linii.subList(0, n), linii);
		return linii;
	}

	static List<String> coduri(Validator vld, String xml) throws Exception
	{
		// Because the period is given as 2022-07, it is not read from the file, so a missing an
		// yields attribute errors rather than a PERIOADA line.
		List<String> linii = raport(vld, xml, 2022, 7);
		if (linii.get(0).startsWith("Declaratia nu are erori"))
			return List.of();
		// The code is the text before the first colon, for example R24.4 from "R24.4: Cifrele
		// ...".
		return linii.stream().map(l -> l.substring(0, l.indexOf(':'))).collect(Collectors.toList());
	}

	/**
	 * Like Runnable but allowed to throw checked exceptions, so Validator.main and getInfo can be
	 * passed directly.
	 */
	interface Actiune
	{
		void ruleaza() throws Exception;
	}

	/**
	 * What the action prints to standard output.
	 */
	static String iesire(Actiune actiune) throws Exception
	{
		// Restored in finally, so a failing action does not leave later output going into the
		// buffer.
		PrintStream out = System.out;
		ByteArrayOutputStream iesire = new ByteArrayOutputStream();
		try
		{
			System.setOut(new PrintStream(iesire, true, "UTF-8"));
			actiune.ruleaza();
		}
		finally
		{
			System.setOut(out);
		}
		return iesire.toString("UTF-8");
	}

	@Test
	void mainValideazaFisierulDeLaCaleaFixa() throws Exception
	{
		// Main, given no arguments, must validate this fixed file and write its report beside it.
		// Files.writeString creates no folders, so the D: directory must already exist.
		Path fisier = Path.of("D:\\aDeclaratii\\D179\\teste_2022\\D179__t62_fara_adresaR.xml");
		Path raport = Path.of(fisier + ".txt");
		try
		{
			Files.writeString(fisier, valid());
			String text = iesire(() -> Validator.main(new String[0]));
			assertEquals(List.of("Declaratia nu are erori."), Files.readAllLines(raport));
			assertTrue(text.contains("rezultat:0\n"), text);
		}
		finally
		{
			Files.deleteIfExists(fisier);
			Files.deleteIfExists(raport);
		}
	}

	@Test
	void declaratiaGresitaAreCoduriSiMesaje() throws Exception
	{
		// Changing only totalPlata_A to 5 makes the control sum 5 instead of 0. The result is one
		// line, code R12, with no attribute error.
		assertEquals(List.of("R12: Suma de control (5) trebuie sa fie 0"), raport(new Validator(), cu("totalPlata_A", "5"), 2022, 7));
	}

	@Test
	void getInfoArataDateleDinFisier() throws Exception
	{
		Validator vld = new Validator();
		// cifR, denR and adresaR are set together, since any one of them alone brings R27 errors.
		raport(vld, cu("mail", "ion@exemplu.ro", "cifR", "18547290", "denR", "Reprezentant", "adresaR", "Str. Scurta 2"), 2022, 7);
		// getInfo shows the last document this validator parsed, so raport must run first.
		String text = iesire(vld::getInfo);
		Info info = vld.getInfo();
		assertEquals("7", info._luna);
		assertEquals("2022", info._an);
		assertEquals("18547290", info._cif);
		assertEquals("Exemplu SRL", info._denumire);
		assertEquals("ion@exemplu.ro", info._mail);
		// Each expected line ends in \n, so a value must match whole and not as the prefix of a
		// longer one.
		for (String linie : new String[] {"perioada: 7", "numeDeclar: Popescu", "sumaControl: 0", "codbug: 20A364400X", "scadenta: 25.08.2022", "denR: Reprezentant"})
			assertTrue(text.contains(linie + "\n"), text);
		assertTrue(!text.contains("telefon"), text);
	}

	@Test
	void perioadaCititaDinFisier() throws Exception
	{
		Validator vld = new Validator();
		// an and luna of 0 make parseDocument take the period from the file, which is 2022-07 here
		// and has a version.
		assertEquals(List.of("Declaratia nu are erori."), raport(vld, valid(), 0, 0));
		// The extraction's own errors are not kept: only the period decides.
		assertEquals(List.of("PERIOADA: Nu exista versiune d179 pentru luna 5 anul 2022"), raport(vld, cu("luna", "5"), 0, 0));
		assertEquals(List.of("PERIOADA: Luna si anul nu se pot citi din fisier"), raport(vld, cu("an", null), 0, 0));
		// A period passed in is used as given, even though the file says 2022-07.
		assertEquals(List.of("PERIOADA: Nu exista versiune d179 pentru luna 6 anul 2022"), raport(vld, valid(), 2022, 6));
	}

	@Test
	void reguliR6R8() throws Exception
	{
		Validator vld = new Validator();
		// The cases show R6.1 for d_anulare=1 unless temei is 2, R6.2 for temei=1 unless d_rec=1,
		// and R8 for d_succ=1 without cifS.
		assertEquals(List.of("R6.1"), coduri(vld, cu("d_anulare", "1")));
		assertEquals(List.of(), coduri(vld, cu("d_anulare", "1", "temei", "2")));
		assertEquals(List.of("R6.2"), coduri(vld, cu("temei", "1")));
		assertEquals(List.of(), coduri(vld, cu("d_rec", "1", "temei", "1")));
		assertEquals(List.of("R8"), coduri(vld, cu("d_succ", "1")));
		assertEquals(List.of(), coduri(vld, cu("d_succ", "1", "cifS", "18547290")));
	}

	@Test
	void reguliR23Scadenta() throws Exception
	{
		Validator vld = new Validator();
		// For 2022-07 the accepted due date is 25.08.2022. A month later gives R23 and a day
		// earlier gives R23.2, and each one, with nrevid unchanged, also gets R24.5.
		assertEquals(List.of("R23", "R24.5"), coduri(vld, cu("scadenta", "25.09.2022")));
		assertEquals(List.of("R23.2", "R24.5"), coduri(vld, cu("scadenta", "24.08.2022")));
		// Luna 12: scadenta in ianuarie anul urmator.
		String decembrie = cu("luna", "12", "scadenta", "25.01.2023", "nrevid", "10179011222250123000039");
		assertEquals(List.of(), coduri(vld, decembrie));
		assertEquals(List.of("R23.1", "R24.5"), coduri(vld, decembrie.replace("25.01.2023", "25.01.2022")));
	}

	@Test
	void reguliR24Nrevid() throws Exception
	{
		Validator vld = new Validator();
		assertEquals(List.of("R24.1", "R24.2", "R24.3", "R24.4", "R24.5", "R24.6", "R24.7"), coduri(vld, cu("nrevid", "99999999999999999999999")));
		List<String> linii = raport(vld, cu("nrevid", "10179010822250822000050"), 2022, 7);
		// Positions 8-11 become 0822 and the last two digits become 50; only R24.4 fires, and its
		// message is checked in full.
		assertEquals(List.of("R24.4: Cifrele 8-11 din nrevid (0822) trebuie sa fie luna si ultimele doua cifre din an (0722)"), linii);
		// Changing only the last two digits, 49 to 48, fails R24.7 alone.
		assertEquals(List.of("R24.7"), coduri(vld, cu("nrevid", "10179010722250822000048")));
		// A short or absent nrevid fails the positions it lacks; a letter fails its own position.
		assertEquals(List.of("R24.2", "R24.3", "R24.4", "R24.5", "R24.6", "R24.7"), coduri(vld, cu("nrevid", "1017")));
		// Unlike the short "1017", a missing nrevid also fails R24.1 and adds an ATRIBUT line.
		assertEquals(List.of("ATRIBUT", "R24.1", "R24.2", "R24.3", "R24.4", "R24.5", "R24.6", "R24.7"), coduri(vld, cu("nrevid", null)));
		assertEquals(List.of("R24.6"), coduri(vld, cu("nrevid", "1017901072225082200A049")));
		// Without an, R24.4 still compares the month.
		assertEquals(List.of("ATRIBUT", "R23", "R24.4"), coduri(vld, cu("an", null)));
	}

	@Test
	void reguliR27Reprezentant() throws Exception
	{
		Validator vld = new Validator();
		// The cases pair R27.1 with a missing cifR, R27.2 with a missing denR and R27.3 with a
		// missing adresaR. mailR alone brings all three.
		assertEquals(List.of("R27.1", "R27.3"), coduri(vld, cu("denR", "Reprezentant")));
		assertEquals(List.of("R27.2", "R27.3"), coduri(vld, cu("cifR", "18547290")));
		assertEquals(List.of("R27.1", "R27.2"), coduri(vld, cu("adresaR", "Str. Scurta 2")));
		assertEquals(List.of("R27.1", "R27.2", "R27.3"), coduri(vld, cu("mailR", "r@exemplu.ro")));
		assertEquals(List.of(), coduri(vld, cu("cifR", "18547290", "denR", "Reprezentant", "adresaR", "Str. Scurta 2", "telefonR", "0268000000")));
	}

	@Test
	void atributeTaguriSiFisiereGresite() throws Exception
	{
		Validator vld = new Validator();
		// Each variant must give exactly this one line on the same validator. 18547291 differs
		// from the accepted cif only in its last digit, and 20A364400Y differs from the valid
		// codbug only in its last character. The v2 namespace gives a single TAG line, with no
		// attribute errors.
		String[][] cazuri = {
			{cu("nume_declar", null), "ATRIBUT: Atributul nume_declar este obligatoriu"},
			{cu("d_rec", "2"), "ATRIBUT: Atributul d_rec (2) trebuie sa fie un numar intreg intre 0 si 1"},
			{cu("valB", "x"), "ATRIBUT: Atributul valB (x) trebuie sa fie un numar intreg intre 0 si 999999999999999"},
			{cu("cif", "18547291"), "ATRIBUT: Atributul cif (18547291) nu este un cod fiscal valid"},
			{cu("mail", "ion@exemplu"), "ATRIBUT: Atributul mail (ion@exemplu) nu este o adresa de e-mail valida"},
			{cu("codoblig", "180"), "ATRIBUT: Atributul codoblig (180) nu este in lista valorilor permise"},
			{cu("codbug", "20A364400Y"), "ATRIBUT: Atributul codbug (20A364400Y) nu este in lista valorilor permise"},
			{cu("telefon", "0123456789012345"), "ATRIBUT: Atributul telefon (0123456789012345) depaseste 15 caractere"},
			// A wrong date leaves the due date empty, and the rules that need it are skipped.
			{cu("scadenta", "31.02.2022"), "ATRIBUT: Atributul scadenta (31.02.2022) nu este o data de forma zz.ll.aaaa"},
			{cu("cod", "1"), "ATRIBUT: Atributul cod nu este cunoscut"},
			{valid().replace("declaratie:v1", "declaratie:v2"), "TAG: Tagul d179 nu este in spatiul de nume mfp:anaf:dgti:d179:declaratie:v1"},
			{valid().replace("/>", "><alt/></d179>"), "TAG: Tagul alt nu este cunoscut"},
		};
		for (String[] caz : cazuri)
			assertEquals(List.of(caz[1]), raport(vld, caz[0], 2022, 7));
		// A file that is not well-formed becomes an EXCEPTIE line carrying the SAX parse
		// exception, and parseDocument still writes the report.
		assertTrue(raport(vld, "<d179", 2022, 7).get(0).startsWith("EXCEPTIE: org.xml.sax.SAXParseException"));
		// After all the faulty files, the valid one still gives no codes, so vld carries no errors
		// from earlier documents.
		assertEquals(List.of(), coduri(vld, valid()));
	}

	/**
	 * Needs the loader database that .ci/run starts (README: loader database).
	 */
	@Test
	void declaratiaSeIncarcaInBazaDeDate() throws Exception
	{
		String url = "jdbc:postgresql://localhost/d179?user=d179&password=d179";
		try (Connection con = DriverManager.getConnection(url))
		{
			// coalesce gives 0 for an empty table; rows with a higher id are the ones this test
			// adds.
			ResultSet ultimul = con.createStatement().executeQuery("select coalesce(max(id), 0) from d179_loader.d179");
			ultimul.next();
			Validator vld = new Validator();
			try
			{
				// With dec.db.url set, each parseDocument also loads the declaration into the
				// database.
				System.setProperty("dec.db.url", url);
				assertEquals(List.of(), coduri(vld, valid()));
				// A declaration with errors is still loaded, with its error count, as the second
				// expected row shows: totalPlata_A 5, mail ion, nr_erori 2.
				assertEquals(List.of("ATRIBUT", "R12"), coduri(vld, cu("totalPlata_A", "5", "mail", "ion")));
				// Port 1 makes the connection fail, which gives one DB line and adds no row.
				System.setProperty("dec.db.url", "jdbc:postgresql://localhost:1/d179");
				assertTrue(raport(vld, valid(), 2022, 7).get(0).startsWith("DB: Conectarea la baza de date a esuat"));
			}
			finally
			{
				// Cleared even on failure, so later tests do not write to the database.
				System.clearProperty("dec.db.url");
			}
			PreparedStatement ps = con.prepareStatement("select luna, cif, totalPlata_A, mail, nrevid, nr_erori, finalizata from d179_loader.d179 where id > ? order by id");
			ps.setInt(1, ultimul.getInt(1));
			ResultSet rs = ps.executeQuery();
			List<String> randuri = new ArrayList<>();
			while (rs.next())
				randuri.add(rs.getString(1) + " " + rs.getString(2) + " " + rs.getString(3) + " " + rs.getString(4) + " " + rs.getString(5) + " " + rs.getInt(6) + " " + rs.getBoolean(7));
			// Rows come in insertion order. The valid declaration's mail is stored as null, and
			// both rows are marked finalizata.
			assertEquals(List.of("7 18547290 0 null 10179010722250822000049 0 true", "7 18547290 5 ion 10179010722250822000049 2 true"), randuri);
		}
	}
}
