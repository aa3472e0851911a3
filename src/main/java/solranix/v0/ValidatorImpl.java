/*
 * Validates a declaration document whose only recognized tag is the d179 root, and registers that
 * tag and its precedence table with the base class at construction. initializareDocument prepares
 * the D179 holder. At the root start tag the holder is initialized and checked, and it can also be
 * written through the DbAccessImpl that getDbAccess creates. At the end tag the holder is
 * aggregated. finalizareDocument then copies its fields into Info.
 */
package solranix.v0;

import dec.DECDbAccessRoot;
import dec.DECTag;
import dec.DECValidatorRoot;
import dec.Info;

public class ValidatorImpl extends DECValidatorRoot {
    // LocalData

    // Numele tagurilor si atributelor
    static final String DEC_NAMESPACE = "mfp:anaf:dgti:d179:declaratie:v1";
    static final int ID_D179 = 0;

    /**
     * One entry per recognized tag, here only the root d179 with id ID_D179.
     */
    private static DECTag[] _taguri = new DECTag[]{
                new DECTag("d179", ID_D179, 1, 1, false),
    };
    /**
     * Precedence entries built with base-class helpers and passed to init together with _taguri.
     */
    private static long[] _tabelPrecedenta = {start(ID_D179), endStart(ID_D179, ID_D179)};
    /**
     * Set only in getDbAccess. While it is non-null, finalizareDocument leaves Info untouched.
     */
    private DbAccessImpl _dbObj = null;
    D179 _d179 = null;
    //Constructor

    public ValidatorImpl() {
        super();
        init(_taguri, _tabelPrecedenta, DEC_NAMESPACE);
    }

    //Override metode

    public void initializareDocument() {
        // Later documents keep the same D179 object and call setParams on it instead of allocating
        // a new one.
        if (_d179 == null) {
            _d179 = new D179(this, null);
        } else {
            _d179.setParams();
        }
    }

    public void finalizareDocument(Info info) {
        if (_dbObj != null) {
            return;
        }
        // The month value fills both _luna and _perioada.
        info._tipPerioada = "L";
        info._luna = adjustString(_d179._luna);
        info._perioada = adjustString(_d179._luna);
        info._an = adjustString(_d179._an);
        // Any nonzero flag, including the 2 set in validareStartTag, stops after the period
        // fields.
        if (_extractValuesFlag != 0) {
            return;
        }
        info._rec = adjustString(_d179._d_rec);
        info._numeDeclar = adjustString(_d179._nume_declar);
        info._prenumeDeclar = adjustString(_d179._prenume_declar);
        info._functieDeclar = adjustString(_d179._functie_declar);
        info._sumaControl = adjustString(_d179._totalPlata_A);
        info._cif = adjustString(_d179._cif);
        info._denumire = adjustString(_d179._den);
        info._adresa = adjustString(_d179._adresa);
        info._telefon = adjustString(_d179._telefon);
        info._fax = adjustString(_d179._fax);
        info._mail = adjustString(_d179._mail);
        // Fields without a dedicated Info member are stored under string keys.
        info.setValue("d_anulare", adjustString(_d179._d_anulare));
        info.setValue("temei", adjustString(_d179._temei));
        info.setValue("d_succ", adjustString(_d179._d_succ));
        info.setValue("cifS", adjustString(_d179._cifS));
        info.setValue("codoblig", adjustString(_d179._codoblig));
        info.setValue("codbug", adjustString(_d179._codbug));
        info.setValue("scadenta", adjustString(_d179._scadenta));
        info.setValue("nrevid", adjustString(_d179._nrevid));
        info.setValue("valB", adjustString(_d179._valB));
        info.setValue("cifR", adjustString(_d179._cifR));
        info.setValue("denR", adjustString(_d179._denR));
        info.setValue("adresaR", adjustString(_d179._adresaR));
        info.setValue("telefonR", adjustString(_d179._telefonR));
        info.setValue("faxR", adjustString(_d179._faxR));
        info.setValue("mailR", adjustString(_d179._mailR));
    }

    protected DECDbAccessRoot getDbAccess() {
        _dbObj = new DbAccessImpl();
        return _dbObj;
    }

    public int validareStartTag(int id) {
        switch (id) {
            case ID_D179:
                _d179.initialization();
                _d179.checkTag(id);
                // after the root tag, switch from tag extraction to value extraction
                if (_extractValuesFlag == 1) {
                    _extractValuesFlag = 2;
                }
                // _dbObj is assigned only in getDbAccess, so that call must come before this one.
                if (_writeDB) {
                    _dbObj.insertD179(_d179);
                }
                break;
        }
        return 0;
    }

    protected void endDeclaratie(int an) {
        // Like insertD179, this relies on getDbAccess having set _dbObj.
        _dbObj.endDeclaratie(an);
    }

    public int validareEndTag(int id) {
        switch (id) {
            case ID_D179:
                // Unrecognized ids do nothing and still return 0.
                _d179.aggregation(id);
                break;
        }
        return 0;
    }
}
