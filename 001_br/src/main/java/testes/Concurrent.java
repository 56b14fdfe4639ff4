/*
 * Starts thirty threads that all run add on one shared Concurrent object. The main thread pauses
 * half a second after each even-numbered start. Whichever call sees the shared counter at four
 * prints it and sleeps its own thread for five seconds.
 */
package testes;

public class Concurrent extends Thread {

	int i = 0;
	
	@Override
	public void run(){
		this.add();
	}

	public int current(){
		
		return 0;
	}
	
	public void add(){
		Integer a = new Integer(2);
		a = a + 1;
		i++;
		System.out.println("val"+a);
		if(i==4){
			System.out.println(i);
			try {
				sleep(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		
	}
	public static void main(String[] args){
		Concurrent c = new Concurrent();

		for(int i =0;i<30;i++){
			// Concurrent is used here only as a Runnable, so c itself is never started and each
			// new thread calls its run method.
			Thread t = new Thread(c);
			t.start();
			if(i%2==0)
				try {
					sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			
		}
		
	}
	
}
