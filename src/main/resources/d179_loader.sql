-- Loader database for D179 (PostgreSQL): a row for each loaded declaration.
-- Each function starts with OUT rezultat, OUT stare: the JDBC driver hands placeholder 1 the first
-- result column and leaves the registered OUT placeholders out of the call.
create schema if not exists d179_loader;

create table if not exists d179_loader.d179 (
	id serial primary key,
	luna varchar, an varchar, d_rec varchar, d_anulare varchar, temei varchar, d_succ varchar,
	cifS varchar, nume_declar varchar, prenume_declar varchar, functie_declar varchar,
	totalPlata_A varchar, cif varchar, den varchar, adresa varchar, telefon varchar, fax varchar,
	mail varchar, codoblig varchar, codbug varchar, scadenta varchar, nrevid varchar, valB varchar,
	cifR varchar, denR varchar, adresaR varchar, telefonR varchar, faxR varchar, mailR varchar,
	nr_erori integer,
	finalizata boolean not null default false
);

-- The row this connection inserted last is kept in the session setting d179_loader.id.
create or replace function d179_loader.insert_d179(out rezultat varchar, out stare integer,
	p_luna varchar, p_an varchar, p_d_rec varchar, p_d_anulare varchar, p_temei varchar, p_d_succ varchar,
	p_cifS varchar, p_nume_declar varchar, p_prenume_declar varchar, p_functie_declar varchar,
	p_totalPlata_A varchar, p_cif varchar, p_den varchar, p_adresa varchar, p_telefon varchar, p_fax varchar,
	p_mail varchar, p_codoblig varchar, p_codbug varchar, p_scadenta varchar, p_nrevid varchar, p_valB varchar,
	p_cifR varchar, p_denR varchar, p_adresaR varchar, p_telefonR varchar, p_faxR varchar, p_mailR varchar)
language plpgsql as $$
declare
	v_id integer;
begin
	insert into d179_loader.d179 (luna, an, d_rec, d_anulare, temei, d_succ, cifS, nume_declar, prenume_declar,
		functie_declar, totalPlata_A, cif, den, adresa, telefon, fax, mail, codoblig, codbug, scadenta, nrevid,
		valB, cifR, denR, adresaR, telefonR, faxR, mailR)
	values (p_luna, p_an, p_d_rec, p_d_anulare, p_temei, p_d_succ, p_cifS, p_nume_declar, p_prenume_declar,
		p_functie_declar, p_totalPlata_A, p_cif, p_den, p_adresa, p_telefon, p_fax, p_mail, p_codoblig, p_codbug,
		p_scadenta, p_nrevid, p_valB, p_cifR, p_denR, p_adresaR, p_telefonR, p_faxR, p_mailR)
	returning id into v_id;
	perform set_config('d179_loader.id', v_id::text, false);
	rezultat := 'declaratia d179 id ' || v_id;
	stare := 0;
end $$;

create or replace function d179_loader.end_declaratie(out rezultat varchar, out stare integer, p_nr_erori integer)
language plpgsql as $$
declare
	v_id integer := nullif(current_setting('d179_loader.id', true), '')::integer;
begin
	update d179_loader.d179 set nr_erori = p_nr_erori, finalizata = true where id = v_id;
	if found then
		rezultat := 'declaratia d179 id ' || v_id || ' finalizata cu ' || p_nr_erori || ' erori';
		stare := 0;
	else
		rezultat := 'nicio declaratie d179 incarcata pe aceasta conexiune';
		stare := 2;
	end if;
end $$;

create or replace function d179_loader.validari_finale(out rezultat varchar, out stare integer)
language plpgsql as $$
declare
	v_id integer := nullif(current_setting('d179_loader.id', true), '')::integer;
	v_finalizata boolean;
begin
	select finalizata into v_finalizata from d179_loader.d179 where id = v_id;
	if v_finalizata then
		rezultat := 'declaratia d179 id ' || v_id || ' incarcata si finalizata';
		stare := 0;
	elsif found then
		rezultat := 'declaratia d179 id ' || v_id || ' nu este finalizata';
		stare := 2;
	else
		rezultat := 'nicio declaratie d179 incarcata pe aceasta conexiune';
		stare := 2;
	end if;
end $$;
