/*
 * Holds one d179 declaration record and validates it in two passes. checkTag reads every attribute
 * in a fixed order through ValidatorImpl and stores, for each one, the raw string, a parsed number
 * or date where there is one, and an ok flag. aggregation then applies cross-field rules (R6, R8,
 * R12, R23, R24, R27) to those stored values and reports each failure through addError.
 * initialization resets all fields between records, and DbAccessImpl.insertD179 sends the raw
 * strings to the database.
 */
package solranix.v0;

import dec.DECConst;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class D179 extends DataObjectRoot
{
	/**
	 * Number of tags this object validates; it sizes the per-tag attribute list slots in
	 * DataObjectRoot, and ID_INT_D179 is the only index.
	 */
	public static final int TAG_COUNT = 1;
	public static final int ID_INT_D179 = 0;
	/**
	 * Each attribute has a raw string, a parsed _f value for numeric or date attributes, and an
	 * _ok flag copied from the validator right after the attribute is read.
	 */
	String _luna;
	long   _luna_f;
	boolean _luna_ok;
	String _an;
	long   _an_f;
	boolean _an_ok;
	String _d_rec;
	long   _d_rec_f;
	boolean _d_rec_ok;
	String _d_anulare;
	long   _d_anulare_f;
	boolean _d_anulare_ok;
	String _temei;
	long   _temei_f;
	boolean _temei_ok;
	String _d_succ;
	long   _d_succ_f;
	boolean _d_succ_ok;
	String _cifS;
	boolean _cifS_ok;
	String _nume_declar;
	boolean _nume_declar_ok;
	String _prenume_declar;
	boolean _prenume_declar_ok;
	String _functie_declar;
	boolean _functie_declar_ok;
	String _totalPlata_A;
	long   _totalPlata_A_f;
	boolean _totalPlata_A_ok;
	String _cif;
	boolean _cif_ok;	
	String _den;
	boolean _den_ok;
	String _adresa;
	boolean _adresa_ok;
	String _telefon;
	boolean _telefon_ok;
	String _fax;
	boolean _fax_ok;
	String _mail;
	boolean _mail_ok;
	String _codoblig;
	long   _codoblig_f;
	boolean _codoblig_ok;
	String _codbug;
	boolean _codbug_ok;
	String _scadenta;
	/**
	 * Null after initialization; aggregation skips the scadenta rules while it is null.
	 */
	Date _scadenta_f;
	boolean _scadenta_ok;
	String _nrevid;
	boolean _nrevid_ok;
	String _valB;
	long   _valB_f;
	boolean _valB_ok;
	String _cifR;
	boolean _cifR_ok;
	String _denR;
	boolean _denR_ok;
	String _adresaR;
	boolean _adresaR_ok;
	String _telefonR;
	boolean _telefonR_ok;
	String _faxR;
	boolean _faxR_ok;
	String _mailR;
	boolean _mailR_ok;

	
	/**
	 * Passes TAG_COUNT so the base class allocates one attribute-list slot.
	 */
	public D179(ValidatorImpl validator, DataObjectRoot parent)
	{
		super(validator, parent, D179.TAG_COUNT);
	}

	/**
	 * Each nextAttribute call overwrites _validator._integerValue, _dateValue and _attributeOK, so
	 * the value and the flag must be copied right after that call and before the next one. luna
	 * must lie in 7..12, and an must be 2022.
	 */
	public void checkTag(int codTag)
	{
		// Hands the validator the attribute list saved for this tag by an earlier endValidation,
		// if there is one.
		startValidation(codTag);
		_luna = _validator.nextAttributeInInterval(7L, 12L, "luna", 0, 1, 1);
		_luna_f  = _validator._integerValue;
		_luna_ok = _validator._attributeOK;
		_an = _validator.nextAttributeInInterval(2022L, 2022L, "an", 0, 1, 1);
		_an_f  = _validator._integerValue;
		_an_ok = _validator._attributeOK;
		// When only values are being extracted, reading stops after luna and an. endValidation is
		// not reached, so no attribute list is saved for the tag.
		if(_validator._extractValuesFlag == 1)
			return;
		_d_rec = _validator.nextAttributeInInterval(0L, 1L, "d_rec", 0, 1, 1);
		_d_rec_f  = _validator._integerValue;
		_d_rec_ok = _validator._attributeOK;
		_d_anulare = _validator.nextAttributeInInterval(0L, 1L, "d_anulare", 0, 1, 1);
		_d_anulare_f  = _validator._integerValue;
		_d_anulare_ok = _validator._attributeOK;
		_temei = _validator.nextAttributeInInterval(1L, 2L, "temei", 0, 1, 0);
		_temei_f  = _validator._integerValue;
		_temei_ok = _validator._attributeOK;
		_d_succ = _validator.nextAttributeInInterval(0L, 1L, "d_succ", 0, 1, 0);
		_d_succ_f  = _validator._integerValue;
		_d_succ_ok = _validator._attributeOK;
		_cifS = _validator.nextAttributeAsCif("cifS", 0);
		_cifS_ok = _validator._attributeOK;
		_nume_declar = _validator.nextAttribute("nume_declar", 75, 4, 1);
		_nume_declar_ok = _validator._attributeOK;
		_prenume_declar = _validator.nextAttribute("prenume_declar", 75, 4, 1);
		_prenume_declar_ok = _validator._attributeOK;
		_functie_declar = _validator.nextAttribute("functie_declar", 50, 4, 1);
		_functie_declar_ok = _validator._attributeOK;
		// totalPlata_A is read within the DECConst M_LONG_16..LONG_16 bounds; aggregation later
		// requires it to be exactly 0.
		_totalPlata_A = _validator.nextAttributeInInterval(DECConst.M_LONG_16, DECConst.LONG_16, "totalPlata_A", 0, 1, 1);
		_totalPlata_A_f  = _validator._integerValue;
		_totalPlata_A_ok = _validator._attributeOK;
		_cif = _validator.nextAttributeAsCif("cif", 1);
		_cif_ok = _validator._attributeOK;
		_den = _validator.nextAttribute("den", 200, 4, 1);
		_den_ok = _validator._attributeOK;
		_adresa = _validator.nextAttribute("adresa", 1000, 4, 1);
		_adresa_ok = _validator._attributeOK;
		_telefon = _validator.nextAttribute("telefon", 15, 4, 0);
		_telefon_ok = _validator._attributeOK;
		_fax = _validator.nextAttribute("fax", 15, 4, 0);
		_fax_ok = _validator._attributeOK;
		_mail = _validator.nextAttributeEmail("mail", 200, 0);
		_mail_ok = _validator._attributeOK;
		// codoblig must be one of the values in the parameters list; with Parameters_v0 that is
		// 179 only.
		_codoblig = _validator.nextAttributeInList(_params._listaCodOblig, "codoblig",  0, 1, 1);
		_codoblig_f = _validator._integerValue;
		_codoblig_ok = _validator._attributeOK;
		_codbug = _validator.nextAttributeInList(_params._listaCodBug, "codbug",  20, 4, 1);
		_codbug_ok = _validator._attributeOK;
		// scadenta is read as a date attribute, so its parsed value comes from _dateValue, not
		// _integerValue.
		_scadenta = _validator.nextAttribute("scadenta", 0, 3, 1);
		_scadenta_f  = _validator._dateValue;
		_scadenta_ok = _validator._attributeOK;
		_nrevid = _validator.nextAttribute("nrevid", 23, 4, 1);
		_nrevid_ok = _validator._attributeOK;
		_valB = _validator.nextAttributeInInterval(DECConst.LONG_0, DECConst.LONG_15, "valB", 0, 1, 1);
		_valB_f  = _validator._integerValue;
		_valB_ok = _validator._attributeOK;
		_cifR = _validator.nextAttributeAsCif("cifR", 0);
		_cifR_ok = _validator._attributeOK;
		_denR = _validator.nextAttribute("denR", 200, 4, 0);
		_denR_ok = _validator._attributeOK;
		_adresaR = _validator.nextAttribute("adresaR", 1000, 4, 0);
		_adresaR_ok = _validator._attributeOK;
		_telefonR = _validator.nextAttribute("telefonR", 15, 4, 0);
		_telefonR_ok = _validator._attributeOK;
		_faxR = _validator.nextAttribute("faxR", 15, 4, 0);
		_faxR_ok = _validator._attributeOK;
		_mailR = _validator.nextAttributeEmail("mailR", 200, 0);
		_mailR_ok = _validator._attributeOK;
		// Stores the attribute list the validator produced, so the next startValidation for this
		// tag passes it back.
		endValidation(codTag);
	}
	
	/**
	 * Runs on the fields stored by checkTag. A field that was never read keeps its initialization
	 * value, such as 0 for _d_anulare_f, so rules keyed on the value 1 do not fire.
	 */
	public void aggregation(int codTag)
	{
		// Validari R6 - temei anulare
		if (_d_anulare_f == 1)
		{
			// An empty temei counts as missing, the same as a null one.
			if (_temei == null || _temei.equals(""))
			{
				_validator.addError(1, "R6.1", "", 
							_validator.fillParams("Daca d_anulare = 1 (@0@), atunci temei (@1@) trebuie sa fie completat ", new Object[] {_d_anulare, _temei}));
			}
		}
		if (_d_rec_f == 0)
		{
			// Example: d_rec 0 with temei 1 is an error, while temei 2 or an empty temei passes.
			if (_temei_f != 2 && _temei != null && !_temei.equals(""))
			{
				_validator.addError(1, "R6.2", "", 
							_validator.fillParams("Daca d_rec (@0@) = 0, atunci temei (@1@) trebuie sa fie 2 sau necompletat", new Object[] {_d_rec, _temei}));
			}
		}
		// Validari R8 - cif succesor
		if(_d_succ_f == 1)
		{
			if(_cifS == null || _cifS.equals(""))
			{
				_validator.addError(1, "R8", "", 
						_validator.fillParams("Daca d_succ (@0@) = 1, atunci cifS (@1@) trebuie completat ", new Object[] {_d_succ, _cifS}));
			}
		}		
		
		// Validari R12 - suma control
		if (_totalPlata_A_f != 0)
		{
			// Any nonzero control sum, positive or negative, is reported with its parsed value.
			_validator.addError(1, "R12", "", 
					_validator.fillParams("Suma de control (@0@) trebuie sa fie 0", new Object[] {Long.toString(_totalPlata_A_f)}));
		}
		
		// Validari RR23 - scadenta
		
		// 1) AAAA = an si LL = luna+1 (cand luna<12) si AAAA = an+1 si LL=1 (cand luna=12), unde scadenta=ZZ.LL.AAAA
		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
		
		// The Calendar starts at the current time. When scadenta is null, day, month and year
		// describe the present, and every rule that uses them also tests _scadenta_f first.
		Calendar cal = Calendar.getInstance();
		// Without a valid scadenta (its attribute error is already given) the rules on it are skipped.
		if (_scadenta_f != null)
			cal.setTime(_scadenta_f);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		// Calendar.MONTH is zero-based, so 1 is added to get 1..12.
		int month = cal.get(Calendar.MONTH) + 1;
		int year = cal.get(Calendar.YEAR);
		
		// Example: luna 7 and an 2022 require scadenta to fall in month 8 of 2022.
		if (_scadenta_f != null && _luna_f != 12 && (_luna_f+1 != month || _an_f != year))
		{
			_validator.addError(1, "R23", "", 
			_validator.fillParams("Daca luna (@0@)<12, atunci AAAA (@1@) = an (@2@) si LL (@3@) = luna (@0@)+1, unde scadenta=ZZ.LL.AAAA", new Object[] {_luna, String.valueOf(year), _an, String.valueOf(month)}));
		}
		
		// Example: luna 12 and an 2022 require scadenta to fall in month 1 of 2023.
		if (_scadenta_f != null && _luna_f == 12 && (month != 1 || _an_f+1 != year))
		{
			_validator.addError(1, "R23.1", "", 
			_validator.fillParams("Daca luna (@0@)=12, atunci AAAA (@1@) = an (@2@)+1 si LL (@3@) = 1, unde scadenta=ZZ.LL.AAAA", new Object[] {_luna, String.valueOf(year), _an, String.valueOf(month)}));
		}
		
		// 2) ZZ=25 (an scadenta=ZZ.LL.AAAA)
		if (_scadenta_f != null && day != 25)
		{
			// Together with R23 this fixes scadenta; for example, luna 7 and an 2022 give day 25
			// of month 8, year 2022.
			_validator.addError(1, "R23.2", "", 
			_validator.fillParams("ZZ (@0@) din scadenta (ZZ.LL.AAAA) trebuie sa fie 25", new Object[] {String.valueOf(day)}));			
		}
		
		// Validari RR24 - nrevid
		// nrevid is padded to 23 characters, so a shorter or absent one fails the checks below instead of
		// stopping them.
		String nrevid = String.format("%-23s", _nrevid == null ? "" : _nrevid);
		
		// 1) Primele doua cifre din id nrevid (@1@) sa fie 10
		String cifre1_2 = nrevid.substring(0, 2);
		// nrevid is cut left to right into fields: 1-2 "10", 3-5 "179", 6-7 "01", 8-11 LLAA, 12-17
		// ZZLLAA of scadenta, 18-21 "0000", and 22-23 check digits. For luna 7, an 2022 and
		// scadenta 25.08.2022, a passing value is 10179010722250822000049.
		if (!cifre1_2.equals("10"))
		{
			_validator.addError(1, "R24.1", "", _validator.fillParams("Primele doua cifre din nrevid (@0@) trebuie sa fie 10", new Object[] {cifre1_2}));

		}
		// Each later field is taken from the front of subStr, which is then shortened, so the
		// fields must be checked in this order.
		String subStr = nrevid.substring(2);			// tot numarul fara primele doua cifre
		
		// 2) Cifrele 3-5 din id nrevid (@1@) sa fie 179
		String cifre = subStr.substring(0, 3);				// primele 3 cifre
		System.out.println("str2 (cifrele 3-5) = " + cifre);
		
		if (!cifre.equals("179"))
		{
			_validator.addError(1, "R24.2", "", _validator.fillParams("Cifrele 3-5 din nrevid (@0@) trebuie sa fie 179", new Object[] {cifre}));

		}
		
		subStr = subStr.substring(3);					// tot numarul fara primele cinci cifre					
		
		// 3) Cifrele 6-7 din id nrevid (@1@) sa fie 01
		cifre = subStr.substring(0, 2);				// primele 2 cifre (a doua pereche)
		
		if (!cifre.equals("01"))
		{
			_validator.addError(1, "R24.3", "", _validator.fillParams("Cifrele 6-7 din nrevid (@0@) trebuie sa fie 01", new Object[] {cifre}));

		}
		
		subStr = subStr.substring(2);					// tot numarul fara primele sapte cifre					
		
		// 4) Cifrele 8-11 din id nrevid (@1@) sa fie LLAA (AA=ultimile doua cifre din an si LL = luna)			
		cifre = subStr.substring(0, 4);				// urmatoarele 4 cifre		
		String LL = "01";
		// LL is luna zero-padded to two characters, so "7" becomes "07". The "01" start value is
		// replaced on either branch.
		if (_luna_f >= 10) LL = _luna;
		else if (_luna_f < 10) LL = "0" + _luna;
		// AA is the last two digits of an, so 2022 gives "22" and month 7 gives LLAA "0722".
		String AA = String.format("%02d", _an_f % 100);
		String LLAA = LL + AA;
		if (!cifre.equals(LLAA))
		{
			_validator.addError(1, "R24.4", "", _validator.fillParams("Cifrele 8-11 din nrevid (@0@) trebuie sa fie luna si ultimele doua cifre din an (@1@)", new Object[] {cifre, LLAA}));
		}

		// 5) Cifrele 12-17 din id nrevid (@1@) sa fie ZZLLAA din scadenta
		String AA1 = String.valueOf(year);
		// For a four-digit year this keeps the last two digits, so "2022" becomes "22".
		AA1 = AA1.substring(2);
		
		String MM = "01";
		if (month >= 10) MM = String.valueOf(month);
		else if (month < 10) MM = "0" + String.valueOf(month);
		
		
		// day is not zero-padded; with R23.2 requiring 25, a passing value such as "250822" is six
		// characters long.
		String ZZLLAA = String.valueOf(day) + MM + AA1;
		
		subStr = subStr.substring(4);					// tot numarul fara primele unsprezece cifre					
		cifre = subStr.substring(0, 6);
		// Skipped without scadenta, because ZZLLAA would then come from the current date.
		if (_scadenta_f != null && !cifre.equals(ZZLLAA))
		{
			_validator.addError(1, "R24.5", "", _validator.fillParams("Cifrele 12-17 din nrevid (@0@) trebuie sa fie ZZLLAA (@1@) (din scadenta) ", new Object[] {cifre, ZZLLAA}));
		}
		
		// 6) Cifrele 18-21 din id nrevid (@1@) sa fie 0000
		subStr = subStr.substring(6);				// tot numarul fara primele saptesprezece cifre					
		cifre = subStr.substring(0, 4);				// urmatoarele 4 cifre
		System.out.println("str6 (cifrele 18-21) = " + cifre);
		
		if (!cifre.equals("0000"))
		{
			_validator.addError(1, "R24.6", "", _validator.fillParams("Cifrele 18-21 din nrevid (@0@) trebuie sa fie 0000", new Object[] {cifre}));
		}
		
		// Example: for 10179010722250822000049, digits 1-21 sum to 49, which must equal characters
		// 22-23.
		int suma = 0;
		// imparte nrevid in caractere individuale
		String[] strArray = nrevid.split("(?<=\\G.)");
		
		// Skips the last two characters, so for a 23-character nrevid it sums digits 1-21. A non-digit
		// adds nothing: the check of its own position reports it.
		for (int j = 0; j < strArray.length-2; j ++)
			if (Character.isDigit(strArray[j].charAt(0)))
				suma += Integer.parseInt(strArray[j]);
		
		System.out.println("suma cifrelor 1-21 din nrevid = " + suma);
		
		String suma1 = "";
		// Twenty-one digits sum to at most 189, so for a three-digit sum dropping the first
		// character keeps the last two; for example, 105 gives "05".
		if (suma < 100)
		{
			suma1 = String.valueOf(suma);
		}
		else if (suma >= 100)
		{
			suma1 = String.valueOf(suma);
			suma1 = suma1.substring(1);
		}
		
		System.out.println("suma1 = " + suma1);
		
		// 7) Ultimele doua cifre ale sumei primelor 21 de cifre ale nrevid (@1@) sa coincida cu cifrele 22 si 23 (@2@)
		String cifre22_23 = subStr.substring(4);		// cifrele 22-23					
		
		// cifre22_23 is what remains of subStr after digits 18-21, that is, the last two
		// characters of the padded nrevid.
		if (!cifre22_23.equals(suma1))
		{
				_validator.addError(1, "R24.7", "", _validator.fillParams("Ultimele doua cifre ale sumei primelor 21 de cifre ale nrevid (@0@) trebuie sa coincida cu cifrele 22 si 23 (@1@)", new Object[] {suma1, cifre22_23}));
		}
		
		// Validari R27
		if (
					(_denR != null && !_denR.equals(""))  ||
					(_adresaR != null && !_adresaR.equals("")) ||
					(_telefonR != null && !_telefonR.equals("")) ||
					(_faxR != null && !_faxR.equals("")) ||
					(_mailR != null && !_mailR.equals("") &&  (_denR == null || _denR.equals("")))
			)
		{
			// cifR is required once denR, adresaR, telefonR or faxR is filled, or once mailR is
			// filled while denR is empty.
			if(_cifR == null || _cifR.equals(""))
			{
				_validator.addError(1, "R27.1", "", _validator.fillParams("Daca cel putin unul din campurile denR (@0@), adresaR (@1@), telefonR (@2@), faxR (@3@), mailR (@4@) este completat, atunci cifR (@5@) nu poate fi necompletat", new Object[] {_denR, _adresaR, _telefonR, _faxR, _mailR, _cifR}));
			}
		}
		// denR is required once cifR, adresaR, telefonR or faxR is filled, or once mailR is filled
		// while denR is empty.
		if (
					(_cifR != null && !_cifR.equals("")) ||
					(_adresaR != null && !_adresaR.equals("")) ||
					(_telefonR != null && !_telefonR.equals("")) ||
					(_faxR != null && !_faxR.equals("")) ||
					(_mailR != null && !_mailR.equals("") && (_denR == null || _denR.equals("")))
			)
		{
			if(_denR == null || _denR.equals(""))
			{
				_validator.addError(1, "R27.2", "", _validator.fillParams("Daca cel putin unul din campurile cifR (@0@), adresaR (@1@), telefonR (@2@), faxR (@3@), mailR (@4@) este completat, atunci denR (@5@) nu poate fi necompletat", new Object[] {_cifR, _adresaR, _telefonR, _faxR, _mailR, _denR}));
			}
		}
		// adresaR is required once denR, cifR, telefonR or faxR is filled, or once mailR is filled
		// while denR is empty.
		if (
					(_denR != null && !_denR.equals("")) ||
					(_cifR != null && !_cifR.equals("")) ||
					(_telefonR != null && !_telefonR.equals("")) ||
					(_faxR != null && !_faxR.equals("")) ||
					(_mailR != null && !_mailR.equals("") && (_denR == null || _denR.equals("")))
			)
		{
			if(_adresaR == null || _adresaR.equals(""))
			{
				_validator.addError(1, "R27.3", "", _validator.fillParams("Daca cel putin unul din campurile denR (@0@), cifR (@1@), telefonR (@2@), faxR (@3@), mailR (@4@) este completat, atunci adresaR (@5@) nu poate fi necompletat", new Object[] {_denR, _cifR, _telefonR, _faxR, _mailR, _adresaR}));
			}
		}		
	}

	/**
	 * Resets every field to null, 0 or false so that no values carry over from the previous
	 * declaration. _scadenta_f goes back to null, which makes aggregation skip the rules on scadenta.
	 */
	public void initialization()
	{
		_luna = null;
		_luna_f = 0;
		_luna_ok = false;
		_an = null;
		_an_f = 0;
		_an_ok = false;
		_d_rec = null;
		_d_rec_f = 0;
		_d_rec_ok = false;
		_d_anulare = null;
		_d_anulare_f = 0;
		_d_anulare_ok = false;
		_temei = null;
		_temei_f = 0;
		_temei_ok = false;
		_d_succ = null;
		_d_succ_f = 0;
		_d_succ_ok = false;
		_cifS = null;
		_cifS_ok = false;
		_nume_declar = null;
		_nume_declar_ok = false;
		_prenume_declar = null;
		_prenume_declar_ok = false;
		_functie_declar = null;
		_functie_declar_ok = false;
		_totalPlata_A = null;
		_totalPlata_A_f = 0;
		_totalPlata_A_ok = false;
		_cif = null;
		_cif_ok = false;
		_den = null;
		_den_ok = false;
		_adresa = null;
		_adresa_ok = false;
		_telefon = null;
		_telefon_ok = false;
		_fax = null;
		_fax_ok = false;
		_mail = null;
		_mail_ok = false;
		_codoblig = null;
		_codoblig_f = 0;
		_codoblig_ok = false;
		_codbug = null;
		_codbug_ok = false;
		_scadenta = null;
		_scadenta_f = null;
		_scadenta_ok = false;
		_nrevid = null;
		_nrevid_ok = false;
		_valB = null;
		_valB_f = 0;
		_valB_ok = false;
		_cifR = null;
		_cifR_ok = false;
		_denR = null;
		_denR_ok = false;
		_adresaR = null;
		_adresaR_ok = false;
		_telefonR = null;
		_telefonR_ok = false;
		_faxR = null;
		_faxR_ok = false;
		_mailR = null;
		_mailR_ok = false;
	}
}
