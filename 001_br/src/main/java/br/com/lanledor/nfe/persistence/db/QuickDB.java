/*
 * Keeps one JDBC connection and runs small updates, lookups and deletes by id on note-state
 * tables. The constructor opens the connection from the stored URL, user and password. Most
 * methods first reopen it when it is null or closed, so a failed first connect can succeed on a
 * later call. Errors are printed and swallowed, so callers see no exception, only a null or false
 * result where a value is returned.
 */
package br.com.lanledor.nfe.persistence.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.Vector;

public class QuickDB {
	private Connection cx;
	private String urlCx;
	private String user;
	private String password;

	/**
	 * On SQLException the connection stays null, but the URL, user and password are still kept so
	 * later calls can reconnect.
	 */
	public QuickDB(String cx, String user,String password) {
		this.urlCx = cx;
		this.user = user;
		this.password = password;
		try {
			this.cx = DriverManager.getConnection(urlCx, user,password);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void autorizarNota(String id) {
		try {
			// Reconnects when the connection was never opened or has been closed. If this also
			// fails, cx stays null, the next prepareStatement throws, and the second catch prints
			// it.
			if (cx == null || cx.isClosed())
				this.cx = DriverManager.getConnection(urlCx,
						user, password);
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
		try {

			// Writes state 2 for the given id; nothing checks that a row matched.
			String sql = "UPDATE EstadoNFe SET estado = 2 WHERE id =?";
			PreparedStatement sta = cx.prepareStatement(sql);
			sta.setString(1, id);
			sta.executeUpdate();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The only synchronized method, so two concurrent batch associations do not interleave their
	 * updates on the shared connection.
	 */
	public synchronized void associarLote(String idLote, Collection<String> idNotas) {
		try {
			if (cx == null || cx.isClosed())
				this.cx = DriverManager.getConnection(urlCx,
						user, password);
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
		try {
			String sql ="UPDATE EstadoNFe SET lote_id = ? WHERE id = ?";
			PreparedStatement statement = cx.prepareStatement(sql);
			// The batch id is bound once; only the note id parameter changes per iteration, so
			// each note gets its own UPDATE. An empty collection issues no update.
			statement.setString(1, idLote);
			System.out.println("lote ->"+idLote);
			for(String idNota: idNotas){
				System.out.println("nota -> "+idNota);
				statement.setString(2, idNota);
				statement.executeUpdate();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike the other methods it does not reopen the connection first, so it needs an earlier
	 * successful connect.
	 */
	public void limparTabela(String nomeTabela) {
		String sql;
		try {
			sql = "DELETE FROM " + nomeTabela;
			Statement stat = cx.createStatement();
			stat.executeUpdate(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public Vector<String> obterIdLotesPendendetsDB(String table) {
		try {
			if (cx == null || cx.isClosed())
				this.cx = DriverManager.getConnection(urlCx,
						user, password);
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
		Vector<String> lotes = new Vector<String>();
		try {

			// Rows with estado 1 count as pending, and the Id column of each is collected in
			// result order.
			String sql = "select * from " + table + " where estado = 1 ";

			Statement s = cx.createStatement();
			ResultSet rs = s.executeQuery(sql);
			while (rs.next()) {
				lotes.add(rs.getString("Id"));
			}
			return lotes;

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only after an exception, so null means failure while an empty vector means no
		// pending rows.
		return null;
	}

	public boolean existeNota(String table, String id) {
		try {
			if (cx == null || cx.isClosed())
				this.cx = DriverManager.getConnection(urlCx,
						user, password);
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
		try {
			String sql = "select * from " + table + " where id = ?";
			PreparedStatement stat = cx.prepareStatement(sql);
			stat.setString(1, id);
			ResultSet r = stat.executeQuery();
			// True when at least one row has the id.
			return r.next();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// False also stands for a failed query, so a caller cannot tell it apart from a missing
		// row.
		return false;
	}

	public void deleteEntity(String table, String id) {
		try {
			if (cx == null || cx.isClosed())
				this.cx = DriverManager.getConnection(urlCx,
						user, password);
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
		try {
			String sql = "delete from " + table + " where id = ?";
			PreparedStatement stat = cx.prepareStatement(sql);
			stat.setString(1, id);
			stat.executeUpdate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void main(String[] args) throws SQLException {
		try {
			// Loads the MySQL JDBC driver class by name so DriverManager can serve the mysql URL,
			// then prints whether one id exists.
			Class.forName("com.mysql.jdbc.Driver");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}  
		QuickDB d = new QuickDB("jdbc:mysql://localhost/nfe", "root", "changeme");
		System.out.println(d.existeNota("estadonfe", "NFe00792629994932267140073004596321535248515787"));
	}

}
